/*
 * Tests the local rules of AbstractS2SServiceTemplate and SubCoreFilter.toCondition without any
 * server. A Template subclass turns every server-facing method into a no-op, so change logs and
 * snapshots go straight into parseSvcSubDLog, doFinalSnap, doSimpleSnap and updateLsn. The results
 * are then read from the S2SVariable those methods share. As the assertions use them,
 * getSubMetaMap holds the known subscribed metas, getNewestMetaMap the metas a call changed,
 * getDiedMetaMap the metas marked dead, and getLastLsns one position per log node. Tests clear the
 * newest map between steps, so each assertion sees only the changes of the last call.
 */
package com.yy.ent.client.s2s;

import static com.yy.ent.client.s2s.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.model.S2SVariable;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.service.template.AbstractS2SServiceTemplate;
import com.yy.ent.client.s2s.thrift.protocol.TLog;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The rules the subscription jobs rest on: the SQL condition of the filters, the filtering of
 * logs, the timestamp rules of snapshots and changes, and the LSN rules.
 */
public class SubscriptionRulesTest {

    /** The template's own logic, with the calls to the server left out. */
    private static class Template extends AbstractS2SServiceTemplate {
        /**
         * Server id 1 marks the session's own meta, which a full snapshot leaves out of the
         * subscribed metas.
         */
        Template() {
            s2SVariable = new S2SVariable();
            s2SVariable.settMeta(new TMeta().setServerId(1));
        }

        /**
         * Each abstract method returns 0 or does nothing, so no call reaches a server.
         */
        public int setMine(byte[] val, boolean lock) { return 0; }
        public void notifyApp() { }
        public int delMine() { return 0; }
        public int setMine(S2SCoreEntData s2SCoreEntData, boolean lock) { return 0; }
        public int subscribe(List<SubCoreFilter> filter, boolean lock) { return 0; }
        public void toReBind() { }
        public void toSynclog() { }
        public int reSubscribe() { return 0; }
        public void toReSubscribe(Set<SubCoreFilter> filters) { }
        public int doInitialize(boolean lock) { return 0; }
    }

    /**
     * A LinkedHashSet keeps the given order, and the generated condition follows that order.
     */
    private static Set<SubCoreFilter> filters(SubCoreFilter... filters) {
        return new LinkedHashSet<SubCoreFilter>(Arrays.asList(filters));
    }

    private static TMeta meta(long serverId, String name, long timestamp) {
        return new TMeta().setServerId(serverId).setName(name).setTimestamp(timestamp);
    }

    @Test
    public void filtersBecomeAnSqlCondition() {
        // Each filter becomes one parenthesised clause, and the clauses are joined by or. A name
        // ending in % becomes a like, any other name an equality. So name a, group 2, type 3 gives
        // name='a' and group_id=2 and type=3.
        assertEquals("(name='a' and group_id=2 and type=3) or (name like 'abc%')",
                SubCoreFilter.toCondition(filters(new SubCoreFilter("a", 2, 3), new SubCoreFilter("abc%"))));
        // A null name and a group of 0 add no clause, leaving only type=5.
        assertEquals("(type=5)", SubCoreFilter.toCondition(filters(new SubCoreFilter(null, 0, 5))));
        // The bare wildcard, a name with a quote, and an empty filter next to a valid one each
        // make the whole condition null.
        assertNull(SubCoreFilter.toCondition(filters(new SubCoreFilter("%"))));
        assertNull(SubCoreFilter.toCondition(filters(new SubCoreFilter("a' or '1'='1"))));
        assertNull(SubCoreFilter.toCondition(filters(new SubCoreFilter("a"), new SubCoreFilter())));
    }

    @Test(expected = NullPointerException.class)
    public void noFiltersIsNoCondition() {
        // An empty set throws NullPointerException instead of returning null.
        SubCoreFilter.toCondition(Collections.<SubCoreFilter>emptySet());
    }

    @Test
    public void logsAreFilteredByNamePrefixGroupAndType() throws Exception {
        Template template = new Template();
        // Three filters: a name prefix, an exact name with group 7 and type 0, and type 9 alone.
        template.s2SVariable.getFilters().addAll(filters(new SubCoreFilter("abc%"), new SubCoreFilter("exact", 7, 0),
                new SubCoreFilter(null, 0, 9)));
        // log takes lsn, server id, name, type, group and timestamp. abc and abcd match the
        // prefix, and ab matches nothing. exact with group 7 matches, but with group 8 it does
        // not. other matches by its type 9.
        template.parseSvcSubDLog(Arrays.asList(
                log(1, 10, "abc", 1, 0, 100, false),
                log(2, 11, "abcd", 1, 3, 100, false),
                log(3, 12, "ab", 1, 0, 100, false),
                log(4, 13, "exact", 1, 7, 100, false),
                log(5, 14, "exact", 1, 8, 100, false),
                log(6, 15, "other", 9, 5, 100, false)), true);

        assertEquals(new LinkedHashSet<Long>(Arrays.asList(10L, 11L, 13L, 15L)), template.s2SVariable.getSubMetaMap().keySet());
        // All six logs are counted and the LSN moves to 6, whether or not a log matched a filter.
        assertEquals(6, template.s2SVariable.dlogNum.get());
        assertEquals(6, template.s2SVariable.getLastLsns().get(0).getLsn());
    }

    @Test
    public void logsThatFailToDecodeAreSkipped() throws Exception {
        Template template = new Template();
        template.s2SVariable.getFilters().add(new SubCoreFilter("abc%"));
        // Bytes that are not a BSON document, and no bytes at all, are dropped without an
        // exception.
        TLog garbage = new TLog(1, 2, new byte[] {1, 2, 3});
        TLog noBytes = new TLog(1, 3, new byte[0]);
        template.parseSvcSubDLog(Arrays.asList(log(1, 10, "abc", 1, 0, 100, false), garbage, noBytes), true);

        assertEquals(Collections.singleton(10L), template.s2SVariable.getSubMetaMap().keySet());
        // The logs that fail to decode are not counted and do not move the LSN past 1, though they
        // carry LSNs 2 and 3.
        assertEquals(1, template.s2SVariable.dlogNum.get());
        assertEquals(1, template.s2SVariable.getLastLsns().get(0).getLsn());
    }

    @Test
    public void changesApplyOnlyWithNewerTimestamps() throws Exception {
        Template template = new Template();
        template.s2SVariable.getFilters().add(new SubCoreFilter("m%"));
        template.parseSvcSubDLog(Collections.singletonList(log(1, 10, "m", 1, 0, 100, false)), true);
        // Cleared so that only the changes of the next call are in the map.
        template.s2SVariable.getNewestMetaMap().clear();

        // Same server id and timestamp 100 as before, so the log counts as outdated and changes
        // nothing.
        template.parseSvcSubDLog(Collections.singletonList(log(2, 10, "m", 1, 0, 100, false)), true);
        assertTrue("same timestamp is outdated", template.s2SVariable.getNewestMetaMap().isEmpty());

        // A delete with the newer timestamp 200 sets status 1 and moves the meta into the died
        // map.
        template.parseSvcSubDLog(Collections.singletonList(log(3, 10, "m", 1, 0, 200, true)), true);
        assertEquals(1, template.s2SVariable.getNewestMetaMap().get(10L).getStatus());
        assertTrue(template.s2SVariable.getDiedMetaMap().containsKey(10L));

        // A live log with the same timestamp 200 brings the died meta back with status 0. For a
        // live meta, an equal timestamp was outdated.
        template.parseSvcSubDLog(Collections.singletonList(log(4, 10, "m", 1, 0, 200, false)), true);
        assertFalse("equal timestamp recovers a died meta", template.s2SVariable.getDiedMetaMap().containsKey(10L));
        assertEquals(0, template.s2SVariable.getNewestMetaMap().get(10L).getStatus());
    }

    @Test
    public void fullSnapshotKillsVanishedMetasAndRecoversOnlyNewerOnes() {
        Template template = new Template();
        // Meta 1 is the session's own and is left out.
        template.doFinalSnap(Arrays.asList(meta(10, "a", 100), meta(11, "b", 100), meta(1, "mine", 100)));
        assertEquals(new LinkedHashSet<Long>(Arrays.asList(10L, 11L)), template.s2SVariable.getSubMetaMap().keySet());

        template.s2SVariable.getNewestMetaMap().clear();
        // 11 is missing from this full snapshot, so it is the one change: killed, with status 1.
        // 10 keeps timestamp 100 and is not reported.
        template.doFinalSnap(Arrays.asList(meta(10, "a", 100)));
        assertEquals(Collections.singleton(11L), template.s2SVariable.getNewestMetaMap().keySet());
        assertEquals(1, template.s2SVariable.getNewestMetaMap().get(11L).getStatus());

        template.s2SVariable.getNewestMetaMap().clear();
        // 10 is newer (150 over 100) and is reported. 11 comes back at its died timestamp 100,
        // which does not recover it, unlike an equal timestamp in a log.
        template.doFinalSnap(Arrays.asList(meta(10, "a", 150), meta(11, "b", 100)));
        assertEquals(Collections.singleton(10L), template.s2SVariable.getNewestMetaMap().keySet());
        assertTrue("an equal timestamp stays died", template.s2SVariable.getDiedMetaMap().containsKey(11L));

        // 101 is newer than 100, so 11 recovers with status 0.
        template.doFinalSnap(Arrays.asList(meta(10, "a", 150), meta(11, "b", 101)));
        assertFalse(template.s2SVariable.getDiedMetaMap().containsKey(11L));
        assertEquals(0, template.s2SVariable.getNewestMetaMap().get(11L).getStatus());
    }

    @Test
    public void simpleSnapshotMergesWithoutKilling() {
        Template template = new Template();
        template.doSimpleSnap(Arrays.asList(meta(10, "a", 100), meta(11, "b", 100)));
        template.s2SVariable.getNewestMetaMap().clear();

        // A simple snapshot without 11 keeps 11 and marks nothing as died; 10 at the same
        // timestamp is not reported.
        template.doSimpleSnap(Arrays.asList(meta(10, "a", 100)));
        assertTrue(template.s2SVariable.getNewestMetaMap().isEmpty());
        assertTrue(template.s2SVariable.getSubMetaMap().containsKey(11L));
        assertTrue(template.s2SVariable.getDiedMetaMap().isEmpty());
    }

    @Test
    public void lsnsAdvanceAcceptSmallRollbacksAndRefuseCorruption() throws Exception {
        Template template = new Template();
        // On the same node 1, 500 then 600 advance the position.
        template.updateLsn(new TLsn(1, 500), "test");
        template.updateLsn(new TLsn(1, 600), "test");
        assertEquals(600, template.s2SVariable.getLastLsns().get(0).getLsn());
        // Going back from 600 to 550 is accepted.
        template.updateLsn(new TLsn(1, 550), "test");
        assertEquals(550, template.s2SVariable.getLastLsns().get(0).getLsn());
        // Going back from 550 to 450 is ignored: a rollback of 50 was taken, but one of 100 is
        // not.
        template.updateLsn(new TLsn(1, 450), "test");
        assertEquals(550, template.s2SVariable.getLastLsns().get(0).getLsn());
        // A new node is appended as a second entry and leaves the first one as it was.
        template.updateLsn(new TLsn(2, 7), "test");
        assertEquals(Arrays.asList(new TLsn(1, 550), new TLsn(2, 7)), template.s2SVariable.getLastLsns());

        Template fromLogs = new Template();
        fromLogs.s2SVariable.getFilters().add(new SubCoreFilter("m%"));
        // The second log reuses the encoded body of an LSN 5 log but is wrapped as node 2, LSN 5.
        // The first log stays on node 1 at LSN 3.
        fromLogs.parseSvcSubDLog(Arrays.asList(log(3, 10, "m", 1, 0, 100, false), new TLog(2, 5, log(5, 11, "m", 1, 0, 100, false).getLog())), true);
        assertEquals("each node of a batch keeps its own lsn", Arrays.asList(new TLsn(1, 3), new TLsn(2, 5)),
                fromLogs.s2SVariable.getLastLsns());
    }
}
