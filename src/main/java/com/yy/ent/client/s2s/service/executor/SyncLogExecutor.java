/*
 * Runs doSyncLog as a SYNCLOG task that is never locked, because the constructor always passes
 * false. Failures are logged and rethrown unchanged, so callSync surfaces them while
 * callSyncIgnoreException drops them.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.service.S2SServiceAsync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncLogExecutor extends PendingExecutor{
    private static Logger log = LoggerFactory.getLogger(SyncLogExecutor.class);
    private S2SServiceAsync serviceAsync;

    public SyncLogExecutor(S2SServiceAsync s2SServiceAsync) {
        super(PendingTaskType.SYNCLOG,s2SServiceAsync.s2SVariable,false);
        this.serviceAsync = s2SServiceAsync;
    }

    @Override
    public void execute() throws Exception{
        try {
            serviceAsync.doSyncLog();
        } catch (Exception e) {
            log.error(serviceAsync.s2SVariable+"SyncLogExecutor,put synclog task error:{}", e.getMessage(), e);
            throw e;
        }
    }
}
