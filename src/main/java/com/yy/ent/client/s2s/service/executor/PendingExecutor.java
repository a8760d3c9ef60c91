/*
 * Base class for the client's pending tasks: each subclass supplies execute, and callers run it
 * through callSync, which propagates exceptions, or callSyncIgnoreException, which swallows them.
 * When lock is true, execute runs inside synchronized(instance.opLock), so locked tasks that share
 * one S2SVariable run one at a time, while unlocked tasks bypass that monitor.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.model.S2SVariable;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PendingExecutor {
    /**
     * Shared by every subclass and instance, so names are unique within the JVM; for example, if
     * two tasks were built before this one and its type prints as PING, it is named PING_3.
     */
    private static final AtomicLong counter = new AtomicLong();
    private static Logger log = LoggerFactory.getLogger(PendingExecutor.class);
    private S2SVariable instance;
    private PendingTaskType id;//类型
    private String name;
    private boolean lock;

    public PendingExecutor(PendingTaskType id,S2SVariable s2SVariable,boolean lock){
        this.id = id;
        // The name is fixed here; a later setId changes getId and toString but not the name.
        this.name = id.toString()+"_"+counter.incrementAndGet();
        this.lock = lock;
        this.instance = s2SVariable;
    }


    public String getName() {
        return this.name;
    }

    public PendingTaskType getId() {
        return this.id;
    }

    public void setId(PendingTaskType id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "PendingTask{" +
                "id=" + id +
                '}';
    }


    public void callSync() throws Exception{
        if (lock) {
            if (S2SConstants.isDebug) {
                log.info("execute method {} begin lock", getName());
            }
            try {
                // The monitor is held for all of execute, including any blocking wait a subclass
                // makes, so other locked tasks on this instance wait that long.
                synchronized (instance.opLock) {
                    execute();
                }
            } finally {
                if (S2SConstants.isDebug) {
                    log.info("execute method {} end lock", getName());
                }
            }
        } else {
            execute();
        }
    }

    public void callSyncIgnoreException() {
        if (lock) {
            if (S2SConstants.isDebug) {
                log.info("execute method {} begin lock", getName());
            }
            // The catch sits inside the synchronized block, so the end-lock debug line is still
            // logged after an Exception; an Error is not caught and propagates.
            synchronized (instance.opLock) {
                try {
                    execute();
                } catch (Exception ex){
                    //ignore
                }
                if (S2SConstants.isDebug) {
                    log.info("execute method {} end lock", getName());
                }
            }
        } else {
            try {
                execute();
            } catch (Exception ex) {
                //ignore
            }
        }
    }

    abstract void execute() throws Exception;
}
