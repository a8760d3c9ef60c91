/*
 * Runs resetSession as a STARTMETAJOB pending task. Any exception is logged and rethrown wrapped
 * in ResetAllException, so callSync passes the failure up to its caller while
 * callSyncIgnoreException discards it.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.service.S2SServiceAsync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitializeExecutor extends PendingExecutor{
    private static Logger log = LoggerFactory.getLogger(InitializeExecutor.class);
    private S2SServiceAsync serviceAsync;

    public InitializeExecutor(S2SServiceAsync s2SServiceAsync,boolean lock) {
        // The lock flag decides whether execute runs inside the shared opLock monitor of this
        // service's S2SVariable.
        super(PendingTaskType.STARTMETAJOB,s2SServiceAsync.s2SVariable,lock);
        this.serviceAsync = s2SServiceAsync;
    }

    @Override
    void execute() throws Exception{
        try {
            serviceAsync.resetSession();
        } catch (Exception e) {
            log.error(serviceAsync.s2SVariable+"InitializeExecutor, exception:{}", e.getMessage(), e);
            throw new ResetAllException(e);
        }

    }
}
