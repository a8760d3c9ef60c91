/*
 * Runs the service's doDelMine as a DELMETA pending task, under opLock when lock is true. Only
 * S2SCoreException is caught: it is logged and isOverFlow is called, so that failure never reaches
 * the caller, while any other exception propagates through execute.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.service.S2SServiceAsync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelMineExecutor extends PendingExecutor{
    private static Logger log = LoggerFactory.getLogger(DelMineExecutor.class);
    private S2SServiceAsync serviceAsync;

    public DelMineExecutor(S2SServiceAsync s2SServiceAsync,boolean lock) {
        super(PendingTaskType.DELMETA,s2SServiceAsync.s2SVariable,lock);
        this.serviceAsync = s2SServiceAsync;
    }

    @Override
    void execute() throws Exception {
        try {
            serviceAsync.doDelMine();
        } catch (S2SCoreException ex) {
            log.error(serviceAsync.s2SVariable + "DelMineExecutor, exception: {}", ex.getMessage(), ex);
            // The boolean returned by isOverFlow is ignored here, unlike SetMineExecutor, which
            // uses it to choose whether to rebind.
            serviceAsync.isOverFlow();
        }

    }
}
