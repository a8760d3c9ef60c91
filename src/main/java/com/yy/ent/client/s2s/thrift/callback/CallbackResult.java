/*
 * Hands the outcome of one async call from the callback thread to the thread blocked in
 * waitForResult. The callback thread records the outcome with success or fail, which set resCode
 * to 0 or 1 and then call finish. The waiting thread blocks on the lock until done is set, then
 * rethrows the stored exception on failure. Each instance carries a sequence number from a static
 * counter for debug logs.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 回调结果收集器
 */
public class CallbackResult {

    private static Logger log = LoggerFactory.getLogger(CallbackResult.class);
    private static AtomicLong counter = new AtomicLong(0);
    private final Object lock = new Object();
    public volatile Exception exception;
    public volatile int resCode;
    public volatile Object result;
    public String msg;
    /**
     * Counted down when the waiter enters waitForResult. finish waits on it for up to 5 seconds
     * for the waiter to arrive, then proceeds anyway; the done flag keeps a late waiter from
     * blocking.
     */
    private CountDownLatch callInWaitting = new CountDownLatch(1);
    /**
     * Set by finish() under the lock, so a notify that comes before the wait is not lost.
     */
    private boolean done;
    private long current = counter.getAndIncrement();

    public boolean isSuccess() {
        return resCode == 0;
    }

    public void waitForResult() throws Exception {
        callInWaitting.countDown();
        synchronized (lock) {
            try {
                if (S2SConstants.isDebug) {
                    log.info("NO.{} wait for result", current);
                }
                while (!done) {
                    lock.wait();
                }
                if (S2SConstants.isDebug) {
                    log.info("NO.{} wakeup", current);
                }
            } catch (InterruptedException e) {
                log.warn("call wait interrupted");
                throw new S2SCoreException("execute timeout exception");
            }
        }

        // fail(null) leaves exception null, so the waiter returns normally and only isSuccess
        // shows the failure.
        if (resCode == 1 && exception != null) {
            throw exception;
        }
    }

    private void finish() {
        try {
            callInWaitting.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            log.warn("Callback error", e);
        }
        synchronized (lock) {
            done = true;
            lock.notify();
            if (S2SConstants.isDebug) {
                log.info("NO.{} finish and notify", current);
            }
        }
    }

    public void success() {
        this.resCode = 0;
        finish();
    }

    public void fail(Exception e) {
        this.exception = e;
        this.resCode = 1;
        finish();
    }

}
