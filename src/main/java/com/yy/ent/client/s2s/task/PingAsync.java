/*
 * Runs a background ping loop. Each pass reads the session id and status, calls clientPing only
 * when the status is S2S_SESSIONON_C or S2S_SESSIONBIND_C and the id is non-blank, and otherwise
 * logs why it skipped, then sleeps. startPing starts the loop on a new thread; an interrupt during
 * the sleep ends it at once.
 */
package com.yy.ent.client.s2s.task;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.service.S2SServiceAsync;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingAsync implements Runnable {
    private static Logger log = LoggerFactory.getLogger(PingAsync.class);
    private S2SServiceAsync serviceAsync;
    private volatile AtomicBoolean stop = new AtomicBoolean(false);

    public PingAsync(S2SServiceAsync serviceAsync) {
        this.serviceAsync = serviceAsync;
    }

    /**
     * The flag is read only at the top of each pass and does not wake the sleep, so the loop can
     * keep running for up to 10 seconds after stop.
     */
    public void stop() {
        this.stop.set(true);
    }

    @Override
    public void run() {
        while (!stop.get()) {
            try{
                String sessionId = serviceAsync.s2SVariable.getSessionId();
                S2SSessionStatus s2sStatus = serviceAsync.s2SVariable.getS2sStatus();
                if((s2sStatus == S2SSessionStatus.S2S_SESSIONON_C || s2sStatus == S2SSessionStatus.S2S_SESSIONBIND_C) && StringUtils.isNotBlank(sessionId)) {
                    serviceAsync.clientPing(sessionId);
                } else {
                    log.info(serviceAsync.s2SVariable+"ping not run ---> s2SVariable.getS2sStatus is "+s2sStatus);
                }
                if (S2SConstants.isDebug) {
                    log.info(serviceAsync.s2SVariable+"ping call end ");
                }
            } catch (Throwable ex) {
                log.error("PingAsyncTask, exception message:" + ex.getMessage(), ex);
            }
            try{
                // The 10000 ms sleep starts after clientPing returns, so the interval between
                // pings is 10 seconds plus the time the ping call takes.
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                break;
            }
        }
    }
    public void startPing(){
        new Thread(this).start();
    }
}
