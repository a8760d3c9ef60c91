/*
 * Closing one session handler must turn that session off and shut down the debug console and
 * lost-check server, which the whole process shares. Both ports are looked up before close,
 * because afterwards nothing answers on them. Closure is judged by a refused TCP connection, which
 * await polls repeatedly rather than checking once.
 */
package com.yy.ent.client.s2s;

import static com.yy.ent.client.s2s.TestSupport.await;
import static com.yy.ent.client.s2s.TestSupport.payload;
import static com.yy.ent.client.s2s.TestSupport.session;
import static org.junit.Assert.assertEquals;

import com.yy.ent.client.s2s.TestSupport.Recorder;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.service.S2SServiceMgr;

import java.io.IOException;
import java.net.Socket;

import metaserver.MetaServer;

import org.junit.Test;

/**
 * close() ends the session, and with it the process-wide console and lost-check server.
 */
public class CloseTest {

    /**
     * A successful connect means something still listens; any IOException, such as connection
     * refused, counts as closed.
     */
    private static boolean refused(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return false;
        } catch (IOException expected) {
            return true;
        }
    }

    @Test(timeout = 60000)
    public void closeEndsTheSessionAndTheProcessWideServers() throws Exception {
        int serverPort = TestSupport.freePort();
        MetaServer server = TestSupport.startServer(serverPort);
        try {
            S2SServiceAsyncHandler handler = session(serverPort, new Recorder(), "closing");
            handler.setMine(payload(1));
            int consolePort = DebugConsoleTest.consolePort("closing");
            int checkPort = S2SServiceMgr.getManager().gettLostCheckInfo().getCheckPort();

            handler.close();
            // The status is read from the first service in the manager's list right after close
            // returns, before the ports are polled.
            assertEquals(S2SSessionStatus.S2S_SESSIONOFF_C, S2SServiceMgr.getManager().getS2SServicesAsyncs().get(0).s2SVariable.getS2sStatus());
            await("console closed", () -> refused(consolePort));
            await("lost-check server closed", () -> refused(checkPort));
        } finally {
            server.stop();
        }
    }
}
