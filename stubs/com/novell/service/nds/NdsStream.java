/*
 * Stand-in for the NDS JNDI provider, which no registry serves: written from what BusUseNoticeV1
 * uses, not from the provider itself.
 */
package com.novell.service.nds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The value of a stream attribute, such as an object's login script.
 */
public class NdsStream {

    private byte[] value;

    public NdsStream(byte[] value) {
        this.value = value;
    }

    /** Returns a new stream over the value at each call. */
    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(value);
    }
}
