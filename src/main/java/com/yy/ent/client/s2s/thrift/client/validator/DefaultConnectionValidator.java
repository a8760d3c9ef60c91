/*
 * Treats a transport as usable when it reports itself open, and probes it by writing an empty byte
 * array, letting any TTransportException from the write reach the caller.
 */
package com.yy.ent.client.s2s.thrift.client.validator;

import com.yy.ent.client.s2s.thrift.client.failover.ConnectionValidator;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class DefaultConnectionValidator implements ConnectionValidator{
    @Override
    public boolean isValid(TTransport tTransport) {

            return tTransport.isOpen();
    }

    @Override
    public void isValidAsync(TTransport tTransport) throws TTransportException {
            tTransport.write(new byte[0]);
    }


}
