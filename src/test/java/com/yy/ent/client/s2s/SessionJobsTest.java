/*
 * Drives S2SServiceAsyncHandler end to end against one MetaServer, which the class starts on a
 * free port before the first test and stops after the last. Each test builds its own handler and
 * Recorder. It then checks the return codes of the calls (0 for success, -1 for refusal) and the
 * callbacks the Recorder collects, polling with await for any callback that may come later. The
 * server keeps every meta until it stops, so each test logs in under its own names and does not
 * see the metas of another.
 */
package com.yy.ent.client.s2s;

import static com.yy.ent.client.s2s.TestSupport.KEY;
import static com.yy.ent.client.s2s.TestSupport.await;
import static com.yy.ent.client.s2s.TestSupport.payload;
import static com.yy.ent.client.s2s.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.ent.client.s2s.TestSupport.Recorder;
import com.yy.ent.client.s2s.constants.ErrorCode;
import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.service.S2SServiceMgr;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import metaserver.MetaServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session jobs through S2SServiceAsyncHandler against the meta server stand-in.
 */
public class SessionJobsTest {
    /**
     * Static, so all tests share one server, and the metas registered by one test stay on it for
     * the rest.
     */
    private static int port;
    private static MetaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        port = TestSupport.freePort();
        server = TestSupport.startServer(port);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test(timeout = 60000)
    public void createsSessionAndStartsProcessWideServers() throws Exception {
        S2SServiceAsyncHandler handler = new S2SServiceAsyncHandler(new Recorder());
        S2SEnvBuilder builder = new S2SEnvBuilder();
        builder.setMetaServer("localhost:" + port);
        // This only creates the session against the server; no initialize is called, yet the
        // manager already lists services.
        handler.createMetaServer(builder);

        S2SServiceMgr manager = S2SServiceMgr.getManager();
        // The check is at least one rather than exactly one, because the manager is reached
        // through a static accessor and the other tests of the run add their own handlers to it.
        assertTrue(manager.getS2SServicesAsyncs().size() >= 1);
        assertTrue(manager.gettLostCheckInfo().getCheckPort() >= 9020);
    }

    @Test(timeout = 60000)
    public void initializeLogsInOrRefuses() throws Exception {
        S2SServiceAsyncHandler handler = TestSupport.handler(port, new Recorder());

        // A blank name and a name holding a quote are refused with -1; a plain name logs in and
        // returns 0.
        assertEquals(-1, handler.initialize(" ", KEY, 1));
        assertEquals(-1, handler.initialize("bad'name", KEY, 1));
        assertEquals(0, handler.initialize("login-ok", KEY, 1));
        // Looks the handler up in the manager by the name of its meta; the successful login has
        // left a session id on it.
        assertNotNull(S2SServiceMgr.getManager().getS2SServicesAsyncs().stream()
                .filter(s -> "login-ok".equals(s.s2SVariable.gettMeta().getName())).findFirst().get().s2SVariable.getSessionId());
    }

    @Test(timeout = 60000)
    public void wrongKeyGivesAuthFailure() throws Exception {
        Recorder recorder = new Recorder();
        S2SServiceAsyncHandler handler = TestSupport.handler(port, recorder);

        // The server refuses the key, so initialize returns -1. The callback comes later and must
        // report status 4 and nothing else, since the list is compared with a one-element list.
        assertEquals(-1, handler.initialize("wrong-key", "not-the-key", 1));
        await("status 4", () -> recorder.statuses.equals(Collections.singletonList(4)));
    }

    @Test
    public void errorCodesAreMatchedByValueSoNoTwoShareOne() throws Exception {
        Set<Integer> codes = new HashSet<Integer>();
        // getFields gives the public fields, and getInt(null) reads each as a static int.
        // HashSet.add returns false on a repeated value, and the field name becomes the failure
        // message.
        for (java.lang.reflect.Field field : ErrorCode.class.getFields()) {
            assertTrue(field.getName(), codes.add(field.getInt(null)));
        }
    }

    @Test(timeout = 60000)
    public void setMineRegistersOnceAndRefusesEmptyOrSameData() throws Exception {
        Recorder recorder = new Recorder();
        S2SServiceAsyncHandler handler = session(port, recorder, "mine-a");
        // No meta is registered before the first setMine.
        assertNull(handler.getMine());

        // Status 2 is checked without await, so its callback has already arrived when setMine
        // returns.
        assertEquals(0, handler.setMine(payload(8080)));
        assertTrue(recorder.statuses.contains(2));
        TMeta mine = handler.getMine();
        // The server gives the server id, while the name is the one the session logged in with.
        assertTrue(mine.getServerId() > 0);
        assertEquals("mine-a", mine.getName());

        // The same payload again and an empty byte array are both refused with -1.
        assertEquals(-1, handler.setMine(payload(8080)));
        assertEquals(-1, handler.setMine(new byte[0]));
    }

    @Test(timeout = 60000)
    public void setMineBytesRegistersTheSameMeta() throws Exception {
        S2SServiceAsyncHandler handler = session(port, new Recorder(), "bytes-a");
        assertEquals(0, handler.setMine(payload(9000).toByteArray()));
        // The bytes stored in the meta decode back to the payload, compared by toString.
        assertEquals(payload(9000).toString(), com.yy.ent.client.s2s.model.S2SCoreEntData.readFromByteArray(handler.getMine().getData()).toString());
    }

    @Test(timeout = 60000)
    public void subscribeSeesSnapshotPushesAndDeaths() throws Exception {
        Recorder first = new Recorder();
        S2SServiceAsyncHandler early = session(port, first, "sub-early");
        // Registered before the subscriber exists, so it can reach the watcher only through the
        // snapshot of the subscription.
        early.setMine(payload(1));

        Recorder watcher = new Recorder();
        S2SServiceAsyncHandler subscriber = session(port, watcher, "watch");
        // The two filters overlap on sub-early, and subscribe still returns 0.
        assertEquals(0, subscriber.subscribe(Arrays.asList(new SubCoreFilter("sub-%"), new SubCoreFilter("sub-early"))));
        // Checked without await: the snapshot callback is delivered before subscribe returns.
        assertTrue(watcher.saw("sub-early", 0));
        assertTrue(subscriber.isPullAllSub());
        assertTrue(subscriber.isSubscribePulled("sub-early"));
        // sub-late does not exist yet, so it was not in the pulled snapshot.
        assertFalse(subscriber.isSubscribePulled("sub-late"));

        S2SServiceAsyncHandler late = session(port, new Recorder(), "sub-late");
        late.setMine(payload(2));
        // sub-late appears only after the subscription, so it arrives later as a pushed change
        // with status 0.
        await("push of sub-late", () -> watcher.saw("sub-late", 0));

        assertEquals(0, late.delMine());
        // Deleting its own meta reaches the watcher as the same name with status 1.
        await("death of sub-late", () -> watcher.saw("sub-late", 1));

        // A filter already subscribed, the bare wildcard and a name with a quote are each refused
        // with -1.
        assertEquals(-1, subscriber.subscribe(Collections.singletonList(new SubCoreFilter("sub-%"))));
        assertEquals(-1, subscriber.subscribe(Collections.singletonList(new SubCoreFilter("%"))));
        assertEquals(-1, subscriber.subscribe(Collections.singletonList(new SubCoreFilter("x' or '1'='1"))));
    }

    @Test(timeout = 60000)
    public void setGroupIdChangesTheNextBind() throws Exception {
        S2SServiceAsyncHandler handler = session(port, new Recorder(), "group-a");
        // Set before any meta is registered; the meta bound by the next setMine carries group 7.
        assertEquals(0, handler.setGroupId(7));
        handler.setMine(payload(3));
        assertEquals(7, handler.getMine().getGroupId());
    }
}
