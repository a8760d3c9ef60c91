package metaserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.ent.client.s2s.constants.ErrorCode;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.S2SLostCheck;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.SnapResult;
import com.yy.ent.client.s2s.thrift.protocol.TLog;
import com.yy.ent.client.s2s.thrift.protocol.TLostCheckInfo;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import de.undercouch.bson4jackson.BsonFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;

/**
 * Stand-in for the meta server, which cannot be had here: a small working meta server holding
 * all its state in memory. It keeps the sessions, the metas, an append-only change log (one LSN a
 * change, on one node named after the server's start time, so a restarted server is a new node)
 * and per session its subscription conditions and snapshot cursor. The conditions are SQL and are
 * evaluated, as they come, by an in-memory H2 table of the metas. Each change is pushed as
 * onUpdate to every subscribed session it matches, after the reply to the call that caused it.
 * When a connection drops, the client's lost-check service is asked (after a grace time of 3 s)
 * about its meta, which is marked deleted unless the answer is 1.
 *
 * <p>Run: {@code MetaServer [port] [key]} (port 2001 by default).
 */
public class MetaServer {

    private static final ObjectMapper BSON = new ObjectMapper(new BsonFactory());
    private static final AtomicLong DATABASES = new AtomicLong();
    private static final long LOST_CHECK_DELAY_MS = 3000;

    private final int port;
    private final String key;
    private final long node = System.currentTimeMillis();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
    private final AtomicLong sessionIds = new AtomicLong();
    private final Map<Long, TMeta> metas = new LinkedHashMap<Long, TMeta>();
    private final List<TLog> logs = new ArrayList<TLog>();
    private final List<Long> logServerIds = new ArrayList<Long>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private ServerSocket serverSocket;
    private Connection db;
    private volatile boolean stopped;

    public MetaServer(int port, String key) {
        this.port = port;
        this.key = key;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : S2SConstants.S2SSERVERPORT;
        String key = args.length > 1 ? args[1] : "demo-key";
        new MetaServer(port, key).start();
        System.out.println("meta server stand-in listening on port " + port);
        Thread.currentThread().join();
    }

    public MetaServer start() throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:meta" + DATABASES.incrementAndGet());
        db.createStatement().execute("CREATE TABLE meta (server_id BIGINT PRIMARY KEY, name VARCHAR(255),"
                + " type INT, group_id INT, is_del BOOLEAN)");
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        Thread acceptor = new Thread(() -> {
            while (!stopped) {
                try {
                    Session session = new Session(serverSocket.accept());
                    sessions.add(session);
                    new Thread(session, "meta-session").start();
                } catch (IOException | TException ex) {
                    // closed by stop()
                }
            }
        }, "meta-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /**
     * Closes the port and every connection; all state is lost.
     */
    public void stop() throws IOException, SQLException {
        stopped = true;
        serverSocket.close();
        for (Session session : sessions) {
            session.socket.close();
        }
        db.close();
    }

    private synchronized List<TLsn> lsns() {
        return Collections.singletonList(new TLsn(node, logs.size()));
    }

    private synchronized boolean matches(long serverId, String condition) throws SQLException {
        try (PreparedStatement st = db.prepareStatement("SELECT COUNT(*) FROM meta WHERE server_id = ? AND (" + condition + ")")) {
            st.setLong(1, serverId);
            ResultSet rs = st.executeQuery();
            return rs.next() && rs.getInt(1) > 0;
        }
    }

    /**
     * Stores a change of a meta (new timestamp, newer than the one before) and appends its log;
     * returns its LSN.
     */
    private synchronized int change(TMeta meta, boolean isDel) throws TException {
        TMeta old = metas.get(meta.getServerId());
        TMeta stored = new TMeta(meta).setIsDel(isDel).setStatus(isDel ? 1 : 0)
                .setTimestamp(Math.max(System.currentTimeMillis(), old == null ? 0 : old.getTimestamp() + 1));
        if (stored.getData() == null) {
            stored.setData(new byte[0]);
        }
        metas.put(stored.getServerId(), stored);
        Map<String, Object> log = new LinkedHashMap<String, Object>();
        log.put("table", "meta");
        log.put("v", 1);
        log.put("serverId", stored.getServerId());
        log.put("name", stored.getName());
        log.put("type", stored.getType());
        log.put("groupId", stored.getGroupId());
        log.put("data", stored.getData());
        log.put("timestamp", stored.getTimestamp());
        log.put("isDel", isDel);
        try (PreparedStatement st = db.prepareStatement("MERGE INTO meta KEY (server_id) VALUES (?, ?, ?, ?, ?)")) {
            st.setLong(1, stored.getServerId());
            st.setString(2, stored.getName());
            st.setInt(3, stored.getType());
            st.setInt(4, stored.getGroupId());
            st.setBoolean(5, isDel);
            st.executeUpdate();
            logs.add(new TLog(node, logs.size() + 1, BSON.writeValueAsBytes(log)));
            logServerIds.add(stored.getServerId());
            return logs.size();
        } catch (Exception ex) {
            throw new TException(ex);
        }
    }

    /**
     * Pushes a log to every session with a condition that its meta matches.
     */
    private void push(int lsn) {
        TLog log;
        long serverId;
        synchronized (this) {
            log = logs.get(lsn - 1);
            serverId = logServerIds.get(lsn - 1);
        }
        for (Session session : sessions) {
            try {
                for (String condition : session.conditions) {
                    if (matches(serverId, condition)) {
                        synchronized (session) {
                            new SessionService.Client(session.prot).send_onUpdate(Collections.singletonList(log), lsns());
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                System.err.println("push to " + session.sessionId + " failed: " + ex);
            }
        }
    }

    /**
     * A dropped connection: after a grace time in which the client may reconnect and bind again,
     * its meta is marked deleted unless the client's lost-check service answers 1 (re-bound).
     */
    private void dropped(Session session) {
        sessions.remove(session);
        try {
            Thread.sleep(LOST_CHECK_DELAY_MS);
        } catch (InterruptedException ex) {
            return;
        }
        TMeta meta;
        synchronized (this) {
            meta = session.boundId == null ? null : metas.get(session.boundId);
        }
        if (stopped || meta == null || meta.isDel) {
            return;
        }
        int answer = -2;
        TSocket probe = new TSocket(session.socket.getInetAddress().getHostAddress(), session.chk.getCheckPort() & 0xffff, 3000);
        try {
            probe.open();
            answer = new S2SLostCheck.Client(new TBinaryProtocol(new TFramedTransport(probe)))
                    .check(session.sessionId, meta.getServerId(), meta.getTimestamp());
        } catch (TException ex) {
            System.err.println("lost check of " + meta.getName() + " failed: " + ex);
        } finally {
            probe.close();
        }
        if (answer != 1) {
            try {
                push(change(meta, true));
            } catch (TException ex) {
                System.err.println("delete of " + meta.getName() + " failed: " + ex);
            }
        }
    }

    /**
     * One connection: the session service, called in turn, and the pushes written to it.
     */
    private class Session implements SessionService.Iface, Runnable {
        final Socket socket;
        final TFramedTransport transport;
        final TProtocol prot;
        final List<String> conditions = new CopyOnWriteArrayList<String>();
        final List<Integer> changes = new ArrayList<Integer>();
        volatile String sessionId;
        Long boundId;
        TLostCheckInfo chk;
        List<TMeta> snapshot;
        List<TLsn> snapLsns;
        int snapPos;
        int snapLimit;

        Session(Socket socket) throws TException {
            this.socket = socket;
            this.transport = new TFramedTransport(new TSocket(socket));
            this.prot = new TBinaryProtocol(transport);
        }

        public void run() {
            SessionService.Processor<Session> processor = new SessionService.Processor<Session>(this);
            try {
                while (true) {
                    // waits for the whole next frame before the reply is written under the lock
                    transport.read(new byte[0], 0, 0);
                    synchronized (this) {
                        processor.process(prot, prot);
                    }
                    for (int lsn : changes) {
                        push(lsn);
                    }
                    changes.clear();
                }
            } catch (Exception ex) {
                // the connection dropped
            } finally {
                dropped(this);
            }
        }

        private void requireSession() throws ErrnoException {
            if (sessionId == null) {
                throw new ErrnoException(ErrorCode.EWRONGSESSIONSTATE, "connect first");
            }
        }

        private void checkKey(String passwd) throws ErrnoException {
            if (!key.equals(passwd)) {
                throw new ErrnoException(ErrorCode.EAUTHFAILURE, "auth failure");
            }
        }

        public String connect(String username, String passwd, String version) throws ErrnoException {
            checkKey(passwd);
            sessionId = node + "-" + sessionIds.incrementAndGet();
            return sessionId;
        }

        public int reconnect(String username, String passwd, String sessionId, String version) throws ErrnoException {
            checkKey(passwd);
            this.sessionId = sessionId;
            return 0;
        }

        public long allocMetaId(int type) throws ErrnoException {
            requireSession();
            return nextId.incrementAndGet();
        }

        public TMeta bind(TMeta info, TLostCheckInfo chk) throws TException {
            requireSession();
            changes.add(change(info, false));
            boundId = info.getServerId();
            this.chk = chk;
            synchronized (MetaServer.this) {
                return new TMeta(metas.get(boundId));
            }
        }

        public int delMeta(long srvId, long timestamp) throws TException {
            requireSession();
            TMeta meta;
            synchronized (MetaServer.this) {
                meta = metas.get(srvId);
            }
            if (meta == null) {
                throw new ErrnoException(ErrorCode.ENOMETAFOUND, "no meta " + srvId);
            }
            changes.add(change(meta, true));
            return 0;
        }

        public SnapResult snapBegin(String condition, int limit, boolean bSub) throws ErrnoException {
            requireSession();
            List<TMeta> found = new ArrayList<TMeta>();
            synchronized (MetaServer.this) {
                try (PreparedStatement st = db.prepareStatement("SELECT server_id FROM meta WHERE is_del = ? AND (" + condition + ") ORDER BY server_id")) {
                    st.setBoolean(1, false);
                    ResultSet rs = st.executeQuery();
                    while (rs.next()) {
                        found.add(new TMeta(metas.get(rs.getLong(1))));
                    }
                } catch (SQLException ex) {
                    throw new ErrnoException(ErrorCode.EINVALIDFILTER, ex.getMessage());
                }
                snapLsns = lsns();
            }
            if (bSub) {
                conditions.add(condition);
            }
            snapshot = found;
            snapPos = 0;
            snapLimit = limit;
            return snapNext();
        }

        public SnapResult snapNext() throws ErrnoException {
            requireSession();
            if (snapshot == null) {
                throw new ErrnoException(ErrorCode.ESNAPNOTFOUND, "no snapshot");
            }
            int end = Math.min(snapshot.size(), snapPos + snapLimit);
            SnapResult page = new SnapResult(new ArrayList<TMeta>(snapshot.subList(snapPos, end)), snapLsns, end == snapshot.size());
            snapPos = end;
            return page;
        }

        public List<TLog> syncLog(List<TLsn> lastLsn, String condition, boolean bSub) throws ErrnoException {
            requireSession();
            long from = -1;
            for (TLsn tLsn : lastLsn) {
                if (tLsn.getNode() == node) {
                    from = tLsn.getLsn();
                }
            }
            List<TLog> found = new ArrayList<TLog>();
            synchronized (MetaServer.this) {
                if (from < 0 || from > logs.size()) {
                    throw new ErrnoException(ErrorCode.ELSNEXPIRED, "lsn unknown");
                }
                try {
                    for (int i = (int) from; i < logs.size(); i++) {
                        if (matches(logServerIds.get(i), condition)) {
                            found.add(logs.get(i));
                        }
                    }
                } catch (SQLException ex) {
                    throw new ErrnoException(ErrorCode.EINVALIDFILTER, ex.getMessage());
                }
            }
            if (bSub) {
                conditions.add(condition);
            }
            return found;
        }

        public List<TLsn> ping(String sessiondId) throws ErrnoException {
            requireSession();
            return lsns();
        }

        public void onUpdate(List<TLog> logs, List<TLsn> lsns) {
        }
    }
}
