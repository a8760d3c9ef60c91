/*
 * Serializes reset requests. reset admits only the caller that flips resetting from false to true,
 * and that caller puts one token in a one-slot queue. The thread started by start polls the queue
 * about once a second, runs a locked ResetAllExecutor for each token, then clears resetting.
 * Requests that arrive while a reset is queued or running are dropped.
 */
package com.yy.ent.client.s2s.task;

import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.service.executor.ResetAllExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResetMonitor implements Runnable {
    S2SServiceAsync s2SServiceAsync;
    /**
     * A capacity of one is enough because the resetting flag lets only one token in at a time.
     */
    BlockingQueue blockingQueue = new LinkedBlockingQueue(1);
    private AtomicBoolean resetting = new AtomicBoolean(false);
    private volatile boolean stop = false;

    public ResetMonitor(S2SServiceAsync s2SServiceAsync) {
        this.s2SServiceAsync = s2SServiceAsync;
    }

    public void reset() {//只有第一个请求会放行执行resetAll，其余请求在resetAll完成、resetting重置之前被忽略
        if (resetting.compareAndSet(false, true)) {
            blockingQueue.offer(new Object());
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("ResetMonitor Thread");
        while (!stop) {
            try {
                Object poll = blockingQueue.poll();
                    if (poll != null) {
                        new ResetAllExecutor(s2SServiceAsync,true).callSyncIgnoreException();
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // The interrupt is only printed, and the loop keeps running.
                            e.printStackTrace();
                        }
                        continue;
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This line is reached only after a token was polled, since an empty poll continues
            // the loop. Placing it after the try re-opens reset even when the outer catch handled
            // an exception.
            resetting.set(false);
        }
    }

    public void start() {
        // Each call submits this runnable to a new single-thread executor, so calling start twice
        // runs two polling loops on the same queue.
        Executors.newSingleThreadExecutor().submit(this);
    }

}
