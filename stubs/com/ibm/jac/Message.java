/*
 * Stand-in for the compliance client's collector framework, which no registry serves: written
 * from what BusUseNoticeV1 and the start (CollectorClient) use, not from the client itself.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * One message returned by a collector: a table's data, or an error. The client stores the data
 * vector under the message's name.
 */
public class Message {

    private String name;

    private Vector data = new Vector();

    public Message(String name) {
        this.name = name;
    }

    /** Returns the table name, or the message id of an error. */
    public String getName() {
        return name;
    }

    /**
     * Returns the live data vector: for a table the column-name array first and then one
     * Object[] row each, for an error its text.
     */
    public Vector getDataVector() {
        return data;
    }
}
