/*
 * Runs a one-connection Thrift SessionService server on a free port. Its allocMetaId first writes
 * an onUpdate call onto the same connection and only then returns its result. The client must
 * separate the pushed call from the reply it awaits, pass the push to its update path, and still
 * hand 77 to setMine.
 */
package com.yy.ent.client.s2s;

import static org.junit.Assert.assertEquals;

import com.yy.ent.client.s2s.TestSupport.Recorder;
import com.yy.ent.client.s2s.server.AbstractSessionServiceIface;
import com.yy.ent.client.s2s.service.S2SServiceMgr;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.TLostCheckInfo;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.junit.Test;

/**
 * A push that arrives while the client awaits the reply to one of its calls: a server that pushes
 * onUpdate on the connection before it answers allocMetaId.
 */
public class PushDuringCallTest {

    @Test(timeout = 60000)
    public void pushBeforeReplyReachesOnUpdateAndTheCallGetsItsReply() throws Exception {
        ServerSocket serverSocket = new ServerSocket(0);
        Thread server = new Thread(() -> {
            try (Socket socket = serverSocket.accept()) {
                // One protocol object serves both directions, so the pushed onUpdate and the
                // processor's reply share a single framed stream.
                TProtocol prot = new TBinaryProtocol(new TFramedTransport(new TSocket(socket)));
                SessionService.Processor<AbstractSessionServiceIface> processor = new SessionService.Processor<>(new AbstractSessionServiceIface() {
                    @Override
                    public long allocMetaId(int type) throws TException {
                        try {
                            // send_onUpdate only writes the call and does not wait for an answer,
                            // so the allocMetaId reply follows it directly.
                            new SessionService.Client(prot).send_onUpdate(
                                    Collections.singletonList(TestSupport.log(1, 5, "peer", 1, 0, 100, false)),
                                    Collections.singletonList(new TLsn(1, 1)));
                        } catch (Exception ex) {
                            throw new TException(ex);
                        }
                        // This id reappears as the server id of the client's own meta.
                        return 77;
                    }

                    @Override
                    public TMeta bind(TMeta info, TLostCheckInfo chk) {
                        // bind echoes the meta back unchanged; the remaining methods keep the base
                        // class behaviour.
                        return info;
                    }
                });
                // Serves requests until the client disconnects; the exception that follows ends
                // the thread.
                while (true) {
                    processor.process(prot, prot);
                }
            } catch (Exception ex) {
                // connection closed
            }
        });
        // A daemon thread, so the blocked server cannot keep the JVM alive after the test.
        server.setDaemon(true);
        server.start();

        S2SServiceAsyncHandler handler = TestSupport.session(serverSocket.getLocalPort(), new Recorder(), "pushed");
        assertEquals(0, handler.setMine(TestSupport.payload(1)));
        assertEquals(77, handler.getMine().getServerId());
        // A dlogNum of 1 on the first registered service shows that the one log pushed mid-call
        // was processed.
        assertEquals(1, S2SServiceMgr.getManager().getS2SServicesAsyncs().get(0).s2SVariable.dlogNum.get());
    }
}
