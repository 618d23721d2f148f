/*
 * Stand-in for the compliance client's collector framework, which no registry serves: written
 * from what BusUseNoticeV1 and the start (CollectorClient) use, not from the client itself.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The view the client has of a collector: what it tells about itself before it is run.
 */
public interface Collector {

    /** Returns an integer greater than 0 representing the collector's release. */
    int getReleaseNumber();

    /** Returns the platforms on which the collector can run. */
    String[] getCompatibleOS();

    /** Returns a String containing a collector description. */
    String getDescription();

    /** Returns the names of the parameters the collector takes. */
    Vector getParameters();
}
