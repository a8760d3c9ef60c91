/*
 * Helpers shared by the test classes. They give a free port and a MetaServer started on it, change
 * logs encoded in BSON the way the server writes them, and sessions created and logged in as
 * callers make them. The Recorder callback stores what it receives in thread-safe lists, which the
 * test thread polls with await while callbacks arrive from other threads.
 */
package com.yy.ent.client.s2s;

import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.third.Callable;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.ent.client.s2s.thrift.protocol.TLog;

import de.undercouch.bson4jackson.BsonFactory;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import metaserver.MetaServer;

/**
 * Helpers of the tests: a stand-in on a free port, a callable that records, and waiting.
 */
final class TestSupport {
    /**
     * The password given both to the server and to every initialize; the server refuses any other
     * value.
     */
    static final String KEY = "test-key";

    /**
     * A free port below the ephemeral range: a client that reconnects in a loop to a closed port
     * of that range may be given that very port and connect to itself.
     */
    static int freePort() throws Exception {
        // Starts at a random port from 21000 to 25999, so runs side by side seldom collide, then
        // moves up until a bind succeeds. Try-with-resources closes the probe socket before the
        // port is returned.
        for (int port = 21000 + new java.util.Random().nextInt(5000); ; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (java.io.IOException ex) {
                // in use
            }
        }
    }

    /** The port of a stopped server may take a moment to be free again. */
    static MetaServer startServer(int port) throws Exception {
        // Only BindException is retried: 50 tries 100 ms apart, about 5 s in all. The fiftieth
        // failure rethrows it, and other failures propagate at once.
        for (int tries = 1; ; tries++) {
            try {
                return new MetaServer(port, KEY).start();
            } catch (java.net.BindException ex) {
                if (tries == 50) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 30 s, which fits within the 60 s timeout of the tests. A
        // condition that is already true returns without sleeping.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static S2SCoreEntData payload(int port) {
        // Equal ports give equal payloads, which lets a test send the same data twice.
        return new S2SCoreEntData().writeIp(1, 0x7F000001L).writeTcpPort(port).put("version", "1.0");
    }

    /** A change log of a meta, encoded as the meta server does. */
    static TLog log(long lsn, long serverId, String name, int type, int groupId, long timestamp, boolean isDel) throws Exception {
        // LinkedHashMap keeps the field order; data is a single byte.
        Map<String, Object> log = new LinkedHashMap<String, Object>();
        log.put("table", "meta");
        log.put("v", 1);
        log.put("serverId", serverId);
        log.put("name", name);
        log.put("type", type);
        log.put("groupId", groupId);
        log.put("data", new byte[] {1});
        log.put("timestamp", timestamp);
        log.put("isDel", isDel);
        // Every log is on node 1, so the LSNs of these logs share one position in getLastLsns.
        return new TLog(1, lsn, new ObjectMapper(new BsonFactory()).writeValueAsBytes(log));
    }

    /** A session of the library as its callers make one, logged in under the given name. */
    static S2SServiceAsyncHandler session(int serverPort, Recorder recorder, String name) throws Exception {
        S2SServiceAsyncHandler handler = handler(serverPort, recorder);
        // A refused login fails the test at once, naming the session.
        if (handler.initialize(name, KEY, 1) != 0) {
            throw new AssertionError("initialize " + name);
        }
        return handler;
    }

    /** A session created against the server, not yet logged in. */
    static S2SServiceAsyncHandler handler(int serverPort, Recorder recorder) throws Exception {
        S2SServiceAsyncHandler handler = new S2SServiceAsyncHandler(recorder);
        S2SEnvBuilder builder = new S2SEnvBuilder();
        builder.setMetaServer("127.0.0.1:" + serverPort);
        handler.createMetaServer(builder);
        return handler;
    }

    /** Records every callback: its status and each meta. */
    static class Recorder implements Callable {
        /**
         * CopyOnWriteArrayList lets the test read while a callback thread appends.
         */
        final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
        final List<TMeta> metas = new CopyOnWriteArrayList<TMeta>();

        @Override
        public void callBack(int resCode, List<TMeta> metaList) {
            statuses.add(resCode);
            metas.addAll(metaList);
        }

        /**
         * True once any recorded meta has the given name and status. The tests use status 0 for a
         * live meta and 1 for a deleted one.
         */
        boolean saw(String name, int status) {
            return metas.stream().anyMatch(m -> name.equals(m.getName()) && m.getStatus() == status);
        }
    }
}
