/*
 * Two sessions publish and subscribe with a prefix filter. The server is then stopped and a fresh
 * one started on the same port. The test waits for each side to see the other again and to get a
 * push about a third session published only after the restart.
 */
package com.yy.ent.client.s2s;

import static com.yy.ent.client.s2s.TestSupport.await;
import static com.yy.ent.client.s2s.TestSupport.payload;
import static com.yy.ent.client.s2s.TestSupport.session;

import com.yy.ent.client.s2s.TestSupport.Recorder;
import com.yy.ent.client.s2s.model.SubCoreFilter;

import java.util.Collections;

import metaserver.MetaServer;

import org.junit.Test;

/**
 * The meta server restarts on the same port with its state lost; both sessions come back by
 * themselves, see each other again and get pushes.
 */
public class RestartRecoveryTest {

    @Test(timeout = 120000)
    public void sessionsRecoverAfterTheServerRestarts() throws Exception {
        int port = TestSupport.freePort();
        MetaServer server = TestSupport.startServer(port);
        Recorder seenByA = new Recorder();
        Recorder seenByB = new Recorder();
        S2SServiceAsyncHandler a = session(port, seenByA, "rec-a");
        S2SServiceAsyncHandler b = session(port, seenByB, "rec-b");
        a.setMine(payload(1));
        b.setMine(payload(2));
        // rec-% is a prefix match, so each session also matches its own meta and, later, rec-c.
        a.subscribe(Collections.singletonList(new SubCoreFilter("rec-%")));
        b.subscribe(Collections.singletonList(new SubCoreFilter("rec-%")));
        await("a sees b", () -> seenByA.saw("rec-b", 0));
        await("b sees a", () -> seenByB.saw("rec-a", 0));

        server.stop();
        // Clearing the records after the stop means the waits below can pass only on data
        // delivered after the restart.
        seenByA.metas.clear();
        seenByB.metas.clear();
        server = TestSupport.startServer(port);
        try {
            await("a sees b again", () -> seenByA.saw("rec-b", 0));
            await("b sees a again", () -> seenByB.saw("rec-a", 0));

            // A meta that exists only on the new server shows that live pushes, not just a
            // re-pulled snapshot, reach the recovered sessions.
            session(port, new Recorder(), "rec-c").setMine(payload(3));
            await("push of rec-c to a", () -> seenByA.saw("rec-c", 0));
            await("push of rec-c to b", () -> seenByB.saw("rec-c", 0));
        } finally {
            server.stop();
        }
    }
}
