/*
 * Calls resetAll as a RESET task and retries at once until it returns true; an exception counts as
 * not finished. The loop has no delay or attempt limit, so execute returns only after a successful
 * reset. With lock true, it holds opLock for the whole retry loop.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.service.template.AbstractS2SServiceTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetAllExecutor extends PendingExecutor{
    private static Logger log = LoggerFactory.getLogger(ResetAllExecutor.class);
    private AbstractS2SServiceTemplate serviceAsync;

    public ResetAllExecutor(AbstractS2SServiceTemplate s2SServiceAsync,boolean lock) {
        super(PendingTaskType.RESET,s2SServiceAsync.s2SVariable,lock);
        this.serviceAsync = s2SServiceAsync;
    }

    @Override
    void execute() {
        boolean finish = false;
        while (!finish) {
            try {
                finish = serviceAsync.resetAll();
            } catch (Exception e) {
                log.error("reset s2sclient error ,", e);
                finish = false;
            }
        }
    }
}
