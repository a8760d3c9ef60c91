/*
 * Process-wide singleton that owns the local servers and the list of client sessions. Construction
 * starts a debug console server, then a Thrift lost-check server on the first free port from a
 * base port. It records that port in a TLostCheckInfo so it can be reported elsewhere.
 * createMetaServer builds each session and registers it in the list, which the debug console and
 * lost-check handler can reach through the manager they are given.
 */
package com.yy.ent.client.s2s.service;

import com.google.common.collect.Lists;
import com.yy.ent.client.s2s.constants.LostCheckType;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.core.exception.S2SCoreRuntimeException;
import com.yy.ent.client.s2s.server.DebugConsoleServer;
import com.yy.ent.client.s2s.server.S2SLostCheckIface;
import com.yy.ent.client.s2s.server.S2SLostCheckThriftServer;
import com.yy.ent.client.s2s.thrift.protocol.TLostCheckInfo;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class S2SServiceMgr {


    private static Logger log = LoggerFactory.getLogger(S2SServiceMgr.class);

    /**
     * The live list is returned as is by getS2SServicesAsyncs, so callers see later additions.
     */
    private List<S2SServiceAsync> s2SServicesAsyncs;
    private TLostCheckInfo tLostCheckInfo;
    private S2SLostCheckThriftServer s2SLostCheckThriftServer;
    private DebugConsoleServer debugConsoleServer;

    /**
     * The debug console starts first. If the lost-check server then fails, construction throws,
     * and the holder turns that into a runtime error.
     */
    private S2SServiceMgr() throws S2SCoreException, IOException {
        s2SServicesAsyncs = Lists.newArrayList();
        debugConsoleServer = new DebugConsoleServer().setS2SServiceMgr(this);
        debugConsoleServer.startServer();
        startS2SListenServer();
    }

    public void startS2SListenServer() throws S2SCoreException {
        S2SLostCheckIface s2SLostCheckIface = new S2SLostCheckIface().setS2SServiceMgr(this);


        // try successive ports until the lost-check server starts
        int checkPort = S2SConstants.DEFAULT_CHECK_PORT;
        boolean success = true;
        // Tries up to 1000 ports, base plus 0 to 999. If the base and base+1 are taken, base+2 is
        // used.
        for (int i = 0; i < 1000; i++) {
            checkPort = S2SConstants.DEFAULT_CHECK_PORT + i;
            try {
                s2SLostCheckThriftServer = new S2SLostCheckThriftServer()
                        .setS2SLostCheckIface(s2SLostCheckIface)
                        .setPort(checkPort)
                        .startServer();
                success = true;
                break;
            } catch (Exception ex) {
                success = false;
                log.info("listen port is in use, port: {}, try to use next prot, errInfo: {}", checkPort, ex.getMessage());
            }
        }

        // Reached only when all 1000 attempts failed.
        if (!success) {
            throw new S2SCoreException("init S2SServiceMgr fail");
        }
        tLostCheckInfo = new TLostCheckInfo();
        tLostCheckInfo.setLoseCheckType(LostCheckType.ServerCheckOnly_C.getCode());
        // The cast keeps only the low 16 bits of the port number.
        tLostCheckInfo.setCheckPort((short) checkPort);

    }

    public S2SServiceAsync createMetaServer(S2SEnvBuilder builder) throws S2SCoreException {
        // The constructor connects and starts the monitor. If it throws, nothing is registered.
        S2SServiceAsync s2SServiceAsync = new S2SServiceAsync(builder);
        addS2SServiceAsync(s2SServiceAsync);
        return s2SServiceAsync;
    }

    public S2SServiceMgr addS2SServiceAsync(S2SServiceAsync s2SServiceAsync) {
        s2SServicesAsyncs.add(s2SServiceAsync);
        return this;
    }

    public List<S2SServiceAsync> getS2SServicesAsyncs() {
        return s2SServicesAsyncs;
    }

    public TLostCheckInfo gettLostCheckInfo() {
        return tLostCheckInfo;
    }


    /**
     * The holder class is loaded on the first getManager call, so the JVM builds the instance once
     * and thread-safely. If construction throws, the error is rethrown, so getManager fails with
     * it instead of returning null.
     */
    private static class S2SServiceMgrHolder {
        private static S2SServiceMgr MANAGER;

        static {
            try {
                MANAGER = new S2SServiceMgr();
            } catch (Exception ex) {
                log.error("Init S2SServiceMgr static Instance error, exception:{}", ex.getMessage(), ex);
                throw new S2SCoreRuntimeException("init S2SServiceMgr fail", ex);
            }
        }
    }

    public static final S2SServiceMgr getManager() {
        // Throws ExceptionInInitializerError if the static construction failed.
        return S2SServiceMgrHolder.MANAGER;
    }

    public S2SLostCheckThriftServer getS2SLostCheckThriftServer() {
        return s2SLostCheckThriftServer;
    }

    /**
     * Stops both servers but does not close the registered sessions.
     */
    public void close() throws IOException {
        debugConsoleServer.stop();
        s2SLostCheckThriftServer.stop();
    }
}
