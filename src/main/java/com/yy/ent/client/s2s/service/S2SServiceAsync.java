/*
 * Runs one client session against a remote session service and exposes its operations: initialize,
 * setMine/delMine, subscribe, ping and sync-log. The constructor builds the shared S2SVariable
 * state and an S2SCoreAsyncTemplate, opens the TCP connection and starts a ResetMonitor. Each
 * public operation sends its request through an executor's callSync, and most of them read or
 * update flags on s2SVariable. Some catch ResetAllException, reset the monitor and retry. The
 * template calls back into this object as transport listener and message processor, and notifyApp
 * passes session status and metas to the registered Callable.
 */
package com.yy.ent.client.s2s.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.core.exception.DnsException;
import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.core.listener.TTransportListner;
import com.yy.ent.client.s2s.core.template.S2SCoreAsyncTemplate;
import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.model.S2SVariable;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.server.AbstractSessionServiceIface;
import com.yy.ent.client.s2s.service.executor.DelMineExecutor;
import com.yy.ent.client.s2s.service.executor.InitializeExecutor;
import com.yy.ent.client.s2s.service.executor.PingExecutor;
import com.yy.ent.client.s2s.service.executor.SetMineExecutor;
import com.yy.ent.client.s2s.service.executor.SubscribeExecutor;
import com.yy.ent.client.s2s.service.executor.SyncLogExecutor;
import com.yy.ent.client.s2s.service.template.AbstractS2SServiceTemplate;
import com.yy.ent.client.s2s.task.ResetMonitor;
import com.yy.ent.client.s2s.third.Callable;
import com.yy.ent.client.s2s.thrift.custom.NTBaseProcessor;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;
import com.yy.ent.client.s2s.utilites.RegexUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;

public final class S2SServiceAsync extends AbstractS2SServiceTemplate implements TTransportListner {


    private static Logger log = LoggerFactory.getLogger(S2SServiceAsync.class);

    /**
     * Started during construction; reset when an operation hits ResetAllException and when the
     * transport reports a close.
     */
    public ResetMonitor monitor;
    /**
     * Receives notifyApp callbacks, so setCallable must be called before any notification arrives.
     */
    private Callable callable;

    protected S2SServiceAsync(S2SEnvBuilder builder) throws S2SCoreException {
        initParam(builder);
    }

    /**
     * Sets up the session state before connecting. The group id comes from configuration, and the
     * template is wired to this object both as service and as listener.
     */
    private void initParam(S2SEnvBuilder builder) throws S2SCoreException {
        try {
            s2SVariable = new S2SVariable();
            TMeta s2SMeta = new TMeta();
            s2SMeta.setGroupId(S2SConstants.CONFIG_HOST.getPri_group_id());
            s2SVariable.settMeta(s2SMeta);
            s2SCoreAsyncTemplate = new S2SCoreAsyncTemplate(builder).setS2SServiceAsync(this).addListener(this).build(s2SVariable);
            s2SCoreAsyncTemplate.resetTcpConn();

            monitor = new ResetMonitor(this);
            monitor.start();
        } catch (DnsException ex) {
            log.error(s2SVariable + "initParam, resetTcpConn fail, exception: {},do reconnect later", ex.getMessage(), ex);
        } catch (Exception e) {
            log.error(s2SVariable + "initParam, resetTcpConn fail, exception: {}", e.getMessage(), e);
            throw new S2SCoreException(e);
        } finally {
            // Runs whether or not the connection succeeded, so error counting always starts.
            s2SVariable.startErrorCount();
        }
    }


    /**
     * Returns -1 for a blank name or one that fails RegexUtils.isValid, and changes no state in
     * that case. Otherwise it stores the name, type and key in the shared meta and returns the
     * result of doInitialize(true), which is 0 or -1.
     */
    public synchronized int initialize(String name, String key, int type) {
        if (StringUtils.isBlank(name) || !RegexUtils.isValid(name)) {
            log.warn(s2SVariable + "initialize, invalid name: {}", name);
            return -1;
        }
        s2SVariable.gettMeta().setName(name);
        s2SVariable.gettMeta().setType(type);
        s2SVariable.setAccessKey(key);

        return doInitialize(true);
    }



    public void clientPing(String sessionId) {
        try {
            new PingExecutor(this, sessionId, true).callSync();
        } catch (Exception e) {
            log.error(s2SVariable + "ping error: {}", e.getMessage(), e);
        }
    }



    public S2SServiceAsync setCallable(Callable callable) {
        this.callable = callable;
        return this;
    }

    @Override
    public int delMine() {
        // Marks the meta as deleted by this client, which lets a later setMine resend the same
        // data.
        s2SVariable.metaSelfDel.compareAndSet(false,true);
        boolean success = false;
        try {
            new DelMineExecutor(this, true).callSync();
            success =true;
        } catch (ResetAllException e) {
            monitor.reset();
        } catch (Exception e) {
            log.error(s2SVariable + "delMine,putFirst to pendingQueue error: {}", e.getMessage(), e);
            return -1;
        }
        if (!success){
            delMine();
        }
        return 0;
    }

    @Override
    public int setMine(byte[] binData, boolean lock) {
        // A null or empty array returns -1 before any parsing.
        if (ArrayUtils.isEmpty(binData)) {
            log.warn(s2SVariable + "s2sEntData can not be null");
            return -1;
        }
        S2SCoreEntData s2SCoreEntData = S2SCoreEntData.readFromByteArray(binData);
        return setMine(s2SCoreEntData, lock);
    }

    @Override
    public int setMine(S2SCoreEntData s2SCoreEntData, boolean lock) {
        if (null == s2SCoreEntData) {
            log.warn(s2SVariable + "setMine,s2sEntData can not be null");
            return -1;
        }
        S2SCoreEntData tmpEntData;
        // If the data equals what is already stored, it is resent only after a self-delete, and
        // then the stored instance is used. Otherwise the call returns -1 without sending.
        if (null != s2SVariable.getS2SCoreEntData() && s2SVariable.getS2SCoreEntData().equals(s2SCoreEntData)) {
            if (!s2SVariable.metaSelfDel.get()){
                log.info(s2SVariable + "s2sEntData is equals,no update");
                return -1;
            }
            tmpEntData = s2SVariable.getS2SCoreEntData();
        }else {
            tmpEntData = s2SCoreEntData;
        }

        boolean success = false;
        // Clears the self-delete mark before sending, so a repeat of the same data is refused
        // again.
        s2SVariable.metaSelfDel.compareAndSet(true,false);
        try {
            new SetMineExecutor(this,tmpEntData,lock).callSync();
            success = true;
        } catch (ResetAllException e) {
            monitor.reset();
        } catch (Exception e) {
            log.error(s2SVariable + "setMine error: {}", e.getMessage(), e);
        }
        // On any failure, reset or not, the method calls itself with the original argument. It
        // therefore returns 0 only once a send has succeeded.
        if(!success){
            setMine(s2SCoreEntData, lock);
        }
        return 0;
    }

    @Override
    public int reSubscribe() {
        try {
            // With no stored filters there is nothing to send, and the method returns 0.
            if (CollectionUtils.isEmpty(s2SVariable.getFilters())) {
                log.info(s2SVariable + "reSubscribe,no filters condition......");
                return 0;
            }
            new SubscribeExecutor(this, s2SVariable.getFilters(), false).callSync();
            return 0;
        } catch (Exception e) {
            log.error(s2SVariable + "SyncLogCallback,putFirst to pendingQueue error: {}", e.getMessage(), e);
            return -1;
        }
    }

    @Override
    public int subscribe(List<SubCoreFilter> newFilters, boolean lock) throws Exception {
        if (CollectionUtils.isNotEmpty(newFilters)) {
            int filterCount = 0;
            for (SubCoreFilter subCoreFilter : newFilters) {
                if (s2SVariable.getFilters().contains(subCoreFilter)) {
                    log.warn(s2SVariable + "subscribe,duplicated filter,subCoreFilter:{}", subCoreFilter);
                    continue;
                }
                String interestedName = subCoreFilter.getInterestedName();
                if (StringUtils.isNotBlank(interestedName)) {
                    // a trailing '%' wildcard is not validated as part of the name
                    int size = interestedName.length();
                    // For "abc%", the length is 4 and the last '%' is at index 3, so size becomes
                    // 3 and "abc" is validated. A name of just "%" gives size 0 and is rejected.
                    if (interestedName.lastIndexOf('%') == size - 1) {
                        size--;
                    }
                    if (size == 0) {
                        log.error(s2SVariable + "subscribe,invalid filter name = {}", interestedName);
                        return -1;
                    }
                    if (!RegexUtils.isValid2(interestedName.substring(0, size))) {
                        log.warn(s2SVariable + "subscribe,interstingName: {} include invalid char", interestedName);
                        return -1;
                    }
                }
                filterCount++;
            }

            if (filterCount == 0) {
                log.warn(s2SVariable + "subscribe,all filters are duplicated");
                return -1;
            } else {
                s2SVariable.toSnapCount.incrementAndGet();
                // The set is built from the whole input list, including filters already counted as
                // duplicates; the count only decides whether to continue.
                Set<SubCoreFilter> filtersSet = Sets.newHashSet(newFilters);
                addSubscribe(filtersSet);
                s2SVariable.getFilters().addAll(filtersSet);
                // Adds the new filters, rebuilds the combined condition from all stored filters
                // and raises toSub before the request is sent.
                s2SVariable.setSubscribeCondition(SubCoreFilter.toCondition(s2SVariable.getFilters()));
                s2SVariable.toSub.compareAndSet(false, true);
                new SubscribeExecutor(this, filtersSet, lock).callSync();
            }
        }
        return 0;
    }

    public TMeta getMine() {
        // Returns a copy, and only once the server has assigned a positive serverId. Before that
        // it returns null.
        TMeta mine = copyS2sMeta(s2SVariable.gettMeta());
        if (mine.getServerId() > 0) {
            return mine;
        } else {
            log.error(s2SVariable + "getMine,serverId is not alloc");
        }

        return null;
    }

    public int setGroupId(int groupId) {
        log.info(s2SVariable + "setGroupId,groupId: {}", groupId);
        s2SVariable.gettMeta().setGroupId(groupId);
        return 0;
    }

    public boolean isPullAllSub() {
        return s2SVariable.allSubPulled.get();
    }

    public boolean isSubscribePulled(String name) {
        // A name with no snapshot entry counts as not pulled.
        Boolean status = s2SVariable.getSubSnapStatus().get(name);
        if (null == status) {
            return false;
        }
        return status;
    }

    @Override
    public void toReBind() {
        // Rebinds only while the toBind flag is set. A failure is logged and not propagated.
        if (s2SVariable.toBind.get()) {
            log.info(s2SVariable + "toReBind,no SetMine task is queueing");
            try {
                recoverMyself();
            } catch (S2SCoreException e) {
                log.error(s2SVariable + "toReBind,put synclog task error:{}", e.getMessage(), e);
            }
        }
    }

    @Override
    public void toReSubscribe(Set<SubCoreFilter> filters) {
        try {
            new SubscribeExecutor(this, filters, true).callSync();
        } catch (Exception e) {
            log.error(s2SVariable + "toReSubscribe,put SUBSCRIBE task error:{}", e.getMessage(), e);
        }
    }


    @Override
    public void toSynclog() throws Exception {
        new SyncLogExecutor(this).callSync();
    }

    @Override
    public int doInitialize(boolean lock) {
        try {
            new InitializeExecutor(this, lock).callSync();
            return 0;
        } catch (Exception ex) {
            log.error(s2SVariable + "doInitialize, exception: {}", ex.getMessage(), ex);
            return -1;
        }
    }

    @Override
    public void notifyApp() {
        List<TMeta> metas = Lists.newArrayList();
        // Metas are reported only in the ON or BIND states, and the newest-meta map is cleared
        // after being read. In other states the callback gets an empty list.
        if (s2SVariable.getS2sStatus() == S2SSessionStatus.S2S_SESSIONON_C
                || s2SVariable.getS2sStatus() == S2SSessionStatus.S2S_SESSIONBIND_C) {
            metas = s2SVariable.getNewestMetaList();
            s2SVariable.getNewestMetaMap().clear();
        }
        callable.callBack(s2SVariable.getS2sStatus().getInt(), metas);
    }


    /**
     * Waits one second and ignores interruption. It then marks the session off and stops the ping
     * and error-count tasks, but it does not stop the monitor.
     */
    public void close() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        s2SVariable.setS2sStatus(S2SSessionStatus.S2S_SESSIONOFF_C);
        s2SVariable.shutdownPing();
        s2SVariable.shutdownErrorCount();
        log.info(s2SVariable + "------------>s2sclient stop working job finish");
    }

    @Override
    public Boolean onClose() {
        // A transport close triggers a full reset through the monitor.
        monitor.reset();
        return true;
    }


    @Override
    public void process(AbstractSessionServiceIface messageHandler, TProtocol in, TProtocol out, TMessage msg) throws Exception {
        // A new Thrift processor wraps the given handler for every incoming message.
        NTBaseProcessor processor = new SessionService.Processor<>(messageHandler);
        if (S2SConstants.isDebug) {
            log.info(s2SVariable + "begin s2sServer callback start...");
        }
        try {
            processor.process(in, out, msg);
        } catch (Exception ex) {
            // A processing error is only logged unless isOverFlow throws. That failure is rethrown
            // as ResetAllException so the caller resets the session.
            try {
                isOverFlow();
            } catch (Exception e) {
                throw new ResetAllException(e);
            }
            log.warn(s2SVariable + "s2sServer process down, exception: {}", ex.getMessage(), ex);
        }
        if (S2SConstants.isDebug) {
            log.info(s2SVariable + "begin s2sServer callback end...");
        }
    }


}
