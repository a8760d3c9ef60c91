/*
 * Configures a Thrift server for lost-session checks on top of AbstractThriftServer by supplying
 * its port, its frame size and a processor that routes S2SLostCheck calls to the given
 * S2SLostCheckIface. The setters return this, so configuration chains into startServer, which
 * calls the inherited start.
 */
package com.yy.ent.client.s2s.server;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.thrift.protocol.S2SLostCheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TProcessor;

public class S2SLostCheckThriftServer extends AbstractThriftServer{

    private static final Logger LOGGER = LoggerFactory.getLogger(S2SLostCheckThriftServer.class);

    private Integer port = S2SConstants.DEFAULT_CHECK_PORT;
    /**
     * 16*1024*1024 is 16,777,216 bytes, returned by getFramedSize unless setFramedSize replaces
     * it.
     */
    private Integer framedSize = 16*1024*1024;

    private S2SLostCheckIface s2SLostCheckIface;

    public S2SLostCheckThriftServer() {
        super("s2sServiceMgr-thrift-server");
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public int getFramedSize() {
        return framedSize;
    }

    @Override
    public TProcessor getProcessor() {
        // Builds a new processor on each call around the handler set at that moment, so the
        // handler must be set before this is called.
        return new S2SLostCheck.Processor<S2SLostCheckIface>(s2SLostCheckIface);
    }

    public S2SLostCheckThriftServer startServer() {
        start();
        return this;
    }

    public S2SLostCheckThriftServer setPort(Integer port) {
        this.port = port;
        return this;
    }

    public S2SLostCheckThriftServer setS2SLostCheckIface(S2SLostCheckIface s2SLostCheckIface) {
        this.s2SLostCheckIface = s2SLostCheckIface;
        return this;
    }

    public S2SLostCheckThriftServer setFramedSize(Integer framedSize) {
        this.framedSize = framedSize;
        return this;
    }
}
