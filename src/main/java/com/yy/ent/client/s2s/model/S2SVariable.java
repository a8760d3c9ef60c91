package com.yy.ent.client.s2s.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.task.ErrorCount;
import com.yy.ent.client.s2s.task.PingAsync;
import com.yy.ent.client.s2s.thrift.client.factory.ThriftServerInfo;
import com.yy.ent.client.s2s.thrift.protocol.MetaSnap;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type S 2 s variable.
 */
public class S2SVariable {

    /**
     * Shared across all instances, so numberid is unique per instance and counts up from 1.
     */
    private static AtomicInteger counter = new AtomicInteger();
    /**
     * Only used to tell instances apart in toString.
     */
    public final int numberid = counter.incrementAndGet();

    /**
     * The Op lock.
     */
    public Object opLock = new Object();
    /**
     * The Meta self del.
     */
    public AtomicBoolean metaSelfDel = new AtomicBoolean(false);
    /**
     * The To bind.
     */
    public AtomicBoolean toBind = new AtomicBoolean(false);
    /**
     * The To sub.
     */
    public AtomicBoolean toSub = new AtomicBoolean(false);
    /**
     * The Snap finished.
     */
    public AtomicBoolean snapFinished = new AtomicBoolean(false);
    /**
     * The All sub pulled.
     */
    public AtomicBoolean allSubPulled = new AtomicBoolean(false);
    /**
     * The To snap count.
     */
    public AtomicInteger toSnapCount = new AtomicInteger(0);
    /**
     * The Error occur times.
     */
    public AtomicInteger errorOccurTimes = new AtomicInteger(0);
    /**
     * The Is running ping task.
     */
    public AtomicBoolean isRunningPingTask = new AtomicBoolean(false);
    /**
     * The Recon fail count.
     */
    public AtomicInteger reconFailCount = new AtomicInteger(0);
    /**
     * The Dns retry count.
     */
    public AtomicInteger dnsRetryCount = new AtomicInteger(0);
    /**
     * The Dlog num.
     */
    public AtomicInteger dlogNum = new AtomicInteger(0);
    /**
     * The Ping count.
     */
    public AtomicInteger pingCount = new AtomicInteger(0);

    /**
     * The T meta.
     */
    private volatile TMeta tMeta;

    /**
     * The Access key.
     */
    private volatile String accessKey;

    /**
     * The Session id.
     */
    private volatile String sessionId;

    /**
     * The S 2 s core ent data.
     */
    private volatile S2SCoreEntData s2SCoreEntData;

    /**
     * The Meta snap.
     */
    private volatile MetaSnap metaSnap = new MetaSnap(Lists.<TMeta>newArrayList(), Lists.<TLsn>newArrayList());

    /**
     * The Filters.
     */
    private volatile Set<SubCoreFilter> filters = Sets.newConcurrentHashSet();

    /**
     * The Subscribe condition.
     */
    private volatile String subscribeCondition = "";

    /**
     * The S 2 s status.
     */
    private volatile S2SSessionStatus s2sStatus = S2SSessionStatus.S2S_SESSIONOFF_C;
    /**
     * The Died meta map.
     */
    private volatile Map<Long, TMeta> diedMetaMap = Maps.newHashMap();
    /**
     * The Sub meta map.
     */
    private volatile Map<Long, TMeta> subMetaMap = Maps.newHashMap();
    /**
     * The Newest meta map.
     */
    private volatile Map<Long, TMeta> newestMetaMap = Maps.newHashMap();
    /**
     * The Sub snap status.
     */
    private volatile Map<String, Boolean> subSnapStatus = Maps.newHashMap();
    /**
     * The Last lsns.
     */
    private volatile List<TLsn> lastLsns = Lists.newArrayList();
    /**
     * The Start lsns.
     */
    private volatile List<TLsn> startLsns = Lists.newArrayList();

    /**
     * The Ping async.
     */
    private PingAsync pingAsync;

    /**
     * The Scheduled error count task executor.
     */
    private ScheduledExecutorService scheduledErrorCountTaskExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * The Current server info.
     */
    private ThriftServerInfo currentServerInfo;

    /**
     * Gets t meta.
     *
     * @return the t meta
     */
    public TMeta gettMeta() {
        return tMeta;
    }

    /**
     * Sets t meta.
     *
     * @param tMeta the t meta
     */
    public void settMeta(TMeta tMeta) {
        this.tMeta = tMeta;
    }

    /**
     * Gets access key.
     *
     * @return the access key
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * Sets access key.
     *
     * @param accessKey the access key
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Gets session id.
     *
     * @return the session id
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets session id.
     *
     * @param sessionId the session id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Gets s 2 s core ent data.
     *
     * @return the s 2 s core ent data
     */
    public S2SCoreEntData getS2SCoreEntData() {
        // Null until set.
        return s2SCoreEntData;
    }

    /**
     * Sets s 2 s core ent data.
     *
     * @param s2SCoreEntData the s 2 s core ent data
     */
    public void setS2SCoreEntData(S2SCoreEntData s2SCoreEntData) {
        this.s2SCoreEntData = s2SCoreEntData;
    }

    /**
     * Gets meta snap.
     *
     * @return the meta snap
     */
    public MetaSnap getMetaSnap() {
        // Starts with two empty lists, not null.
        return metaSnap;
    }

    /**
     * Gets sub snap status.
     *
     * @return the sub snap status
     */
    public Map<String, Boolean> getSubSnapStatus() {
        // Returns the live HashMap. The volatile field covers only the reference, so every caller
        // reads and changes this same map.
        return subSnapStatus;
    }

    /**
     * Gets died meta map.
     *
     * @return the died meta map
     */
    public Map<Long, TMeta> getDiedMetaMap() {
        // Returns the live HashMap, shared with all callers, as with getSubSnapStatus.
        return diedMetaMap;
    }

    /**
     * Gets sub meta map.
     *
     * @return the sub meta map
     */
    public Map<Long, TMeta> getSubMetaMap() {
        // Returns the live HashMap, shared with all callers, as with getSubSnapStatus.
        return subMetaMap;
    }

    /**
     * Gets newest meta map.
     *
     * @return the newest meta map
     */
    public Map<Long, TMeta> getNewestMetaMap() {
        // Returns the live HashMap. getNewestMetaList returns a copy instead.
        return newestMetaMap;
    }

    /**
     * Gets newest meta list.
     *
     * @return the newest meta list
     */
    public List<TMeta> getNewestMetaList() {
        // A copy of the values at call time. Later changes to the map are not reflected in it.
        return Lists.newArrayList(newestMetaMap.values());
    }

    /**
     * Gets s 2 s status.
     *
     * @return the s 2 s status
     */
    public S2SSessionStatus getS2sStatus() {
        // Starts as S2S_SESSIONOFF_C.
        return s2sStatus;
    }

    /**
     * Sets s 2 s status.
     *
     * @param s2sStatus the s 2 s status
     */
    public void setS2sStatus(S2SSessionStatus s2sStatus) {
        this.s2sStatus = s2sStatus;
    }

    /**
     * Gets last lsns.
     *
     * @return the last lsns
     */
    public List<TLsn> getLastLsns() {
        // Returns the live list, shared with all callers.
        return lastLsns;
    }

    /**
     * Gets start lsns.
     *
     * @return the start lsns
     */
    public List<TLsn> getStartLsns() {
        // Returns the live list, shared with all callers.
        return startLsns;
    }

    /**
     * Gets filters.
     *
     * @return the filters
     */
    public Set<SubCoreFilter> getFilters() {
        // A concurrent set, so it can be changed while another thread iterates over it.
        return filters;
    }

    /**
     * Gets subscribe condition.
     *
     * @return the subscribe condition
     */
    public String getSubscribeCondition() {
        // Starts as an empty string, not null.
        return subscribeCondition;
    }

    /**
     * Sets subscribe condition.
     *
     * @param subscribeCondition the subscribe condition
     */
    public void setSubscribeCondition(String subscribeCondition) {
        this.subscribeCondition = subscribeCondition;
    }

    /**
     * Start error count.
     */
    public void startErrorCount() {
        // The first run is immediate, then one run every hour on the single scheduler thread. Each
        // call schedules another task. A call after shutdownErrorCount is rejected with
        // RejectedExecutionException.
        scheduledErrorCountTaskExecutor.scheduleAtFixedRate(new ErrorCount(this), 0, 1, TimeUnit.HOURS);
    }

    /**
     * Start ping.
     *
     * @param pingAsync the ping async
     */
    public void startPing(PingAsync pingAsync) {
        // The reference is kept so that shutdownPing can stop the same task. Calling shutdownPing
        // before startPing throws NullPointerException.
        this.pingAsync = pingAsync;
        pingAsync.startPing();
    }

    /**
     * Shutdown ping.
     */
    public void shutdownPing() {
        pingAsync.stop();
    }

    /**
     * Shutdown error count.
     */
    public void shutdownErrorCount() {
        // The executor cannot be restarted once shut down. By default, pending periodic runs are
        // dropped after shutdown.
        scheduledErrorCountTaskExecutor.shutdown();
    }

    /**
     * Gets current server info.
     *
     * @return the current server info
     */
    public ThriftServerInfo getCurrentServerInfo() {
        return currentServerInfo;
    }

    /**
     * Sets current server info.
     *
     * @param currentServerInfo the current server info
     */
    public void setCurrentServerInfo(ThriftServerInfo currentServerInfo) {
        this.currentServerInfo = currentServerInfo;
    }

    /**
     * Gets server id.
     *
     * @return the server id
     */
    public long getServerId() {
        // Gives 0 while no meta has been set.
        if (tMeta == null) {
            return 0;
        }
        return tMeta.serverId;
    }

    @Override
    public String toString() {
        return "{" +
                "numberid:" + numberid +
                ", sessionId:'" + sessionId + '\'' +
                ", serverId:'" + getServerId() + '\'' +
                "," + currentServerInfo +
                '}';
    }
}
