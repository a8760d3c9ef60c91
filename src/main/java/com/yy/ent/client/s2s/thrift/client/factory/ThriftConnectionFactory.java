/*
 * Opens connections to whichever server the Provider hands out, either as a blocking framed socket
 * or as a non-blocking socket for the async client. Each make call asks the provider for a
 * ThriftServerInfo and records it on the shared S2SVariable before connecting. As a result, that
 * variable names the server of the latest attempt, even one that then fails. validateObject only
 * reports whether a transport is open.
 */
package com.yy.ent.client.s2s.thrift.client.factory;

import com.yy.ent.client.s2s.core.exception.DnsException;
import com.yy.ent.client.s2s.model.S2SVariable;
import com.yy.ent.client.s2s.thrift.client.registry.Provider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingSocket;
import org.apache.thrift.transport.TNonblockingTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ThriftConnectionFactory {
	private static final Logger logger = LoggerFactory.getLogger(ThriftConnectionFactory.class);

    private int timeout;
    private Provider<ThriftServerInfo> provider;
    private S2SVariable s2SVariable;

	public ThriftConnectionFactory(Provider<ThriftServerInfo> provider, S2SVariable s2SVariable) {
		// The default timeout is 20 seconds, which is 20000 ms.
		this(provider, s2SVariable, (int) TimeUnit.SECONDS.toMillis(20));
	}

	public ThriftConnectionFactory(Provider<ThriftServerInfo> provider,S2SVariable s2SVariable, int timeout) {
		this.provider = provider;
		this.timeout = timeout;
        this.s2SVariable = s2SVariable;
	}

    public TTransport makeObject() throws DnsException, TTransportException {
	    ThriftServerInfo info = this.provider.get();

        logger.info("makeObject,get connection from thriftServerInfo: {}", info);
		// Recorded before open(), so a failed open still leaves this server set as the current
		// one.
		s2SVariable.setCurrentServerInfo(info);
		TSocket tsocket = new TSocket(info.getHost(), info.getPort());
		TFramedTransport tTransport = new TFramedTransport(tsocket);
		// Opens eagerly, so the returned transport is ready for use; a connect failure surfaces
		// here as a TTransportException.
		tTransport.open();
		return tTransport;
	}

    public TNonblockingTransport makeAsyncObject() throws DnsException, TTransportException,IOException {
        ThriftServerInfo info = this.provider.get();

        logger.info("makeAsyncObject,get connection from thriftServerInfo: {}", info);
        s2SVariable.setCurrentServerInfo(info);
        // Unlike makeObject, the socket is returned without connecting; the caller must drive
        // startConnect and finishConnect, as SimpleThrift.getNewAsyncTransport does.
        return new TNonblockingSocket(info.getHost(),info.getPort());
    }

    public boolean validateObject(ThriftServerInfo info, TTransport transport) {
		boolean isValidate = false;
        try {
            // Any Throwable from isOpen, not only exceptions, is caught and counts as invalid;
            // info is used only in the log line.
            isValidate = transport.isOpen();
        } catch (Throwable e) {
            logger.warn("fail to validate tsocket:{}", info, e);
        }
        logger.info("validateObject isValidate:{}", isValidate);
        return isValidate;
    }


    public Provider<ThriftServerInfo> getProvider() {
        return provider;
    }

    public void setProvider(Provider<ThriftServerInfo> provider) {
        this.provider = provider;
    }
}
