/*
 * Drives the debug console of a live session over plain TCP, one command line per request. A reply
 * is whatever arrives until the socket stays quiet for half a second. Two sessions give the dumps
 * content: console-a subscribes to console-b, and console-b publishes and then deletes its meta.
 * The test checks each command's reply text, the log-level switch and the reply to an unknown
 * command. It also checks that the console serves again after stop and startServer.
 */
package com.yy.ent.client.s2s;

import static com.yy.ent.client.s2s.TestSupport.await;
import static com.yy.ent.client.s2s.TestSupport.payload;
import static com.yy.ent.client.s2s.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.ent.client.s2s.TestSupport.Recorder;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.server.DebugConsoleServer;
import com.yy.ent.client.s2s.service.S2SServiceMgr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import metaserver.MetaServer;

import org.junit.Test;

/**
 * The debug console, one command a line over TCP on localhost.
 */
public class DebugConsoleTest {

    /**
     * The 500 ms read timeout is what ends a reply, so a reply with a longer pause inside it would
     * be cut short. Each call also lasts at least half a second unless the console closes the
     * connection.
     */
    static String ask(int port, String command) throws Exception {
        try (Socket socket = new Socket("localhost", port)) {
            socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
            socket.setSoTimeout(500);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try {
                // read returns -1 when the console closes the connection, which ends the loop
                // without waiting for the timeout.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            } catch (SocketTimeoutException ex) {
                // the answer is complete
            }
            return answer.toString("UTF-8");
        }
    }

    /** This process's console: the first port from 18020 on whose sessions include the name. */
    static int consolePort(String name) throws Exception {
        // Scans ports 18020 to 18039. Matching on "name:<name>," with the trailing comma keeps
        // console-a from matching a longer name such as console-ab; a console listing only other
        // sessions is skipped.
        for (int port = 18020; port < 18040; port++) {
            try {
                if (ask(port, "dumpMyMetas").contains("name:" + name + ",")) {
                    return port;
                }
            } catch (java.io.IOException ex) {
                // not listening
            }
        }
        throw new AssertionError("no console");
    }

    @Test(timeout = 60000)
    public void consoleAnswersEachCommand() throws Exception {
        int serverPort = TestSupport.freePort();
        MetaServer server = TestSupport.startServer(serverPort);
        try {
            Recorder recorder = new Recorder();
            S2SServiceAsyncHandler watcher = session(serverPort, recorder, "console-a");
            watcher.setMine(payload(1));
            watcher.subscribe(Collections.singletonList(new SubCoreFilter("console-b")));
            S2SServiceAsyncHandler peer = session(serverPort, new Recorder(), "console-b");
            peer.setMine(payload(2));
            peer.delMine();
            // Waiting for console-b's death to reach console-a keeps the died-meta count and the
            // log count below from racing the push.
            await("death of console-b", () -> recorder.saw("console-b", 1));
            int port = consolePort("console-a");

            String help = ask(port, "help");
            for (String command : new String[] {"dumpLsns", "dumpSubMetas", "dumpMyMetas", "dumpS2sVersion", "setLogLevel", "dumpSrvInfo"}) {
                assertTrue(help.contains(command));
            }
            String mine = ask(port, "dumpMyMetas");
            // Own metas are dumped with name, status and isPullAll, but the payload bytes must not
            // be printed.
            assertTrue(mine, mine.contains("name:console-a,") && mine.contains(",status:2,isPullAll:true"));
            assertFalse(mine.contains("data:"));
            String subs = ask(port, "dumpSubMetas");
            // console-b was subscribed to and then deleted, so it appears among the died metas and
            // none remain in the full sub list.
            assertTrue(subs, subs.contains("console-a,full sub metas:0") && subs.contains("console-a,full died metas:1")
                    && subs.contains("name:console-b"));
            String lsns = ask(port, "dumpLsns");
            // The received log count of 2 matches the two changes console-b made: its setMine and
            // its delMine.
            assertTrue(lsns, lsns.contains("console-a,start Lsn:") && lsns.contains("console-a,last lsn:")
                    && lsns.contains("console-a,recv DLog num:2"));
            assertEquals("version of this sdk is 4.0.3", ask(port, "dumpS2sVersion").trim());
            assertTrue(ask(port, "dumpSrvInfo").contains("srvinfo:{numberid:"));

            // setLogLevel flips the static S2SConstants.isDebug flag, which other tests in the
            // same JVM also see; ending on info leaves it false.
            ask(port, "setLogLevel debug");
            assertTrue(S2SConstants.isDebug);
            ask(port, "setLogLevel info");
            assertFalse(S2SConstants.isDebug);
            // An unknown command gets exactly this line, ending in CRLF, so the reply is compared
            // whole without trim.
            assertEquals("not support cmd[bogus]\r\n", ask(port, "bogus"));

            // The manager's console is reached by reflection so the same instance can be stopped
            // and restarted.
            java.lang.reflect.Field field = S2SServiceMgr.class.getDeclaredField("debugConsoleServer");
            field.setAccessible(true);
            DebugConsoleServer console = (DebugConsoleServer) field.get(S2SServiceMgr.getManager());
            console.stop();
            console.startServer();
            // The port is searched again rather than reused, so the check holds whichever port in
            // the range the restarted console takes.
            assertTrue("answers again after a restart", ask(consolePort("console-a"), "help").contains("dumpLsns"));
        } finally {
            server.stop();
        }
    }
}
