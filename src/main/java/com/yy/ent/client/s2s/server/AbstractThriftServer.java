/*
 * Starts a blocking Thrift server in the background. Subclasses supply the port, the maximum frame
 * size and the processor; start binds and launches the serve loop, and stop ends it.
 */
package com.yy.ent.client.s2s.server;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one processor over framed binary Thrift on a thread of its own name.
 */
public abstract class AbstractThriftServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractThriftServer.class);

    private final String name;
    /**
     * Null until start runs, which is why stop checks it.
     */
    private TServer server;

    public AbstractThriftServer(String name) {
        this.name = name;
    }

    public abstract int getPort();

    public abstract int getFramedSize();

    public abstract TProcessor getProcessor();

    /**
     * Binds at once: a port in use throws IllegalStateException before any thread starts.
     */
    public void start() {
        TServerSocket serverSocket;
        try {
            serverSocket = new TServerSocket(getPort());
        } catch (TTransportException ex) {
            throw new IllegalStateException("can not listen on port " + getPort(), ex);
        }
        // TSimpleServer handles one connection at a time on the serving thread; getFramedSize is
        // the largest frame the framed transport accepts.
        server = new TSimpleServer(new TServer.Args(serverSocket).processor(getProcessor())
                .transportFactory(new TFramedTransport.Factory(getFramedSize()))
                .protocolFactory(new TBinaryProtocol.Factory()));
        Thread thread = new Thread(server::serve, name);
        // As a daemon thread it does not keep the JVM alive once the other threads end.
        thread.setDaemon(true);
        thread.start();
        LOGGER.info("{} listen on port: {}", name, getPort());
    }

    public void stop() {
        // Calling stop before start does nothing.
        if (server != null) {
            server.stop();
        }
    }
}
