/*
 * Three checks share one meta server started once for the class. First, ping replies move a
 * session's last LSN forward after another session changes a meta. Second, the lost-check service
 * answers per session id and meta timestamp. Third, ResetAllExecutor either syncs logs or takes a
 * new snapshot depending on snapFinished. Sessions stay registered with the process-wide
 * S2SServiceMgr, so each test finds its own service by meta name rather than by position.
 */
package com.yy.ent.client.s2s;

import static com.yy.ent.client.s2s.TestSupport.await;
import static com.yy.ent.client.s2s.TestSupport.payload;
import static com.yy.ent.client.s2s.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.ent.client.s2s.TestSupport.Recorder;
import com.yy.ent.client.s2s.constants.LostCheckType;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.service.S2SServiceMgr;
import com.yy.ent.client.s2s.service.executor.ResetAllExecutor;
import com.yy.ent.client.s2s.thrift.protocol.S2SLostCheck;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;

import metaserver.MetaServer;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Heartbeat, the lost-check service and resetAll's way back (syncLog or a new snapshot).
 */
public class HeartbeatAndLostCheckTest {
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

    /**
     * Returns the first registered service whose meta has this name; get() throws
     * NoSuchElementException when none matches, so names must be unique within the class.
     */
    private static S2SServiceAsync service(String name) {
        return S2SServiceMgr.getManager().getS2SServicesAsyncs().stream()
                .filter(s -> name.equals(s.s2SVariable.gettMeta().getName())).findFirst().get();
    }

    @Test(timeout = 60000)
    public void pingRepliesAdvanceTheLsns() throws Exception {
        session(port, new Recorder(), "pinger");
        S2SServiceAsync pinger = service("pinger");
        // getLastLsns stays empty until the first ping reply, so reading element 0 before this
        // wait could fail.
        await("first ping", () -> !pinger.s2SVariable.getLastLsns().isEmpty());
        long before = pinger.s2SVariable.getLastLsns().get(0).getLsn();

        session(port, new Recorder(), "changer").setMine(payload(1));
        // Only the first LSN entry is compared; it must rise above its earlier value once the
        // other session has published.
        await("a ping after the change", () -> pinger.s2SVariable.getLastLsns().get(0).getLsn() > before);
    }

    @Test(timeout = 60000)
    public void lostCheckAnswersReboundLostOrUnknown() throws Exception {
        S2SServiceAsyncHandler handler = session(port, new Recorder(), "checked");
        handler.setMine(payload(2));
        TMeta mine = handler.getMine();
        String sessionId = service("checked").s2SVariable.getSessionId();
        // The manager's lost-check info is shared by all sessions, and its type byte must equal
        // the code of exactly one LostCheckType.
        byte sentType = S2SServiceMgr.getManager().gettLostCheckInfo().getLoseCheckType();
        assertEquals("the check type sent decodes to one mode", 1,
                Arrays.stream(LostCheckType.values()).filter(t -> t.getCode() == sentType).count());

        TSocket socket = new TSocket("127.0.0.1", S2SServiceMgr.getManager().gettLostCheckInfo().getCheckPort());
        socket.open();
        try {
            S2SLostCheck.Client client = new S2SLostCheck.Client(new TBinaryProtocol(new TFramedTransport(socket)));
            // The framed binary Thrift client answers 1 for a timestamp one below the meta's own,
            // 0 for the exact timestamp, and -1 for an unknown session id.
            assertEquals(1, client.check(sessionId, mine.getServerId(), mine.getTimestamp() - 1));
            assertEquals(0, client.check(sessionId, mine.getServerId(), mine.getTimestamp()));
            assertEquals(-1, client.check("no-such-session", mine.getServerId(), 0));
        } finally {
            socket.close();
        }
    }

    @Test(timeout = 60000)
    public void resetAllSyncsLogsAfterASnapshotAndSnapsOtherwise() throws Exception {
        Recorder recorder = new Recorder();
        S2SServiceAsyncHandler handler = session(port, recorder, "resetter");
        handler.setMine(payload(3));
        handler.subscribe(Collections.singletonList(new SubCoreFilter("resetter-peer")));
        S2SServiceAsync service = service("resetter");

        // Recorded statuses are cleared first, so only those caused by this resetAll are
        // inspected.
        recorder.statuses.clear();
        // The snapshot is already finished here, so resetAll resumes by syncing logs: status 2
        // appears and the snapshot status 1 does not.
        new ResetAllExecutor(service, true).callSync();
        assertFalse("no snapshot while logs can be synced", recorder.statuses.contains(1));
        assertTrue(recorder.statuses.contains(2));

        // Clearing snapFinished forces the other path, a fresh snapshot, which shows up as status
        // 1.
        service.s2SVariable.snapFinished.set(false);
        recorder.statuses.clear();
        new ResetAllExecutor(service, true).callSync();
        assertTrue("a new snapshot", recorder.statuses.contains(1));

        // While the test thread holds resetAllLock, a second resetAll run under opLock must block;
        // after a one-second pause it is still pending.
        service.resetAllLock.lock();
        FutureTask<Boolean> second = new FutureTask<Boolean>(() -> {
            synchronized (service.s2SVariable.opLock) {
                return service.resetAll();
            }
        });
        new Thread(second).start();
        Thread.sleep(1000);
        assertFalse("a second resetAll waits for the first", second.isDone());
        service.resetAllLock.unlock();
        // get() waits for the second call, which can only finish after the unlock above and must
        // return true.
        assertTrue(second.get());
    }
}
