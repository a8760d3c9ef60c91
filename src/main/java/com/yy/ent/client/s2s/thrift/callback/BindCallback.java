/*
 * Handles the reply of the async bind. It installs the TMeta returned by the server, moves the
 * session to S2S_SESSIONBIND_C, notifies the application only when that state is new, then
 * releases the waiter. Failures in the reply go through doDirtyWork before the waiter is failed,
 * while onError fails it directly.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 绑定方法回调
 *
 *
 */

public class BindCallback extends AbstractAsyncMethodCallback<SessionService.AsyncClient.bind_call> {
    private static Logger log = LoggerFactory.getLogger(BindCallback.class);
    private CallbackResult result;
    private AtomicBoolean isBackSignal = new AtomicBoolean(false);

    public BindCallback(S2SServiceAsync s2SServiceAsync, CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }

    /**
     * Synchronized so that completions on one instance update tMeta and the session status one at
     * a time.
     */
    @Override
    public synchronized void onComplete(SessionService.AsyncClient.bind_call response) {
        boolean isDone = true;
        Exception ex = null;
        try {
            TMeta newTMeta = response.getResult();
            log.info(s2SServiceAsync.s2SVariable + "BindCallback onComplete,success, newTmeta :{}", newTMeta);
            s2SServiceAsync.s2SVariable.settMeta(newTMeta);
            // The old status is read before updateSessionStatus, so notifyApp fires only on a
            // change into S2S_SESSIONBIND_C. For example, a second successful bind while already
            // bound replaces tMeta but sends no notice.
            S2SSessionStatus oldSessionStatus = s2SServiceAsync.s2SVariable.getS2sStatus();
            s2SServiceAsync.updateSessionStatus(S2SSessionStatus.S2S_SESSIONBIND_C);
            if (oldSessionStatus != S2SSessionStatus.S2S_SESSIONBIND_C) {  
                // 回掉通知
                s2SServiceAsync.notifyApp();
            }
            result.success();

        } catch (ErrnoException e) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "BindCallback onComplete error, exception error: {}"
                    + " ,msg: {}", e.getErr(), e.getMessage(), e);
            ex = e;
        } catch (Exception e) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "BindCallback onComplete error:{}", e.getMessage(), e);
            ex = e;
        }
        if (S2SConstants.isDebug) {
            log.info(s2SServiceAsync.s2SVariable + "BindCallback onComplete isDone:{}", isDone);
        }
        // ex holds the reply's exception; if doDirtyWork throws ResetAllException, the waiter gets
        // that exception instead of ex.
        if (!isDone) {
            log.warn(s2SServiceAsync.s2SVariable + "BindCallback onComplete isDone:{},to do rebind", isDone);
            try {
                doDirtyWork();
                result.fail(ex);
            } catch (ResetAllException enew) {
                result.fail(enew);
            }
        }

    }

    @Override
    public void onError(Exception e) {
        log.warn(s2SServiceAsync.s2SVariable + "BindCallback onError:{}", e.getMessage(), e);
        result.fail(e);
    }

    /**
     * Logs a rebind notice only when isOverFlow returns false; a ResetAllException from isOverFlow
     * propagates to onComplete.
     */
    private void doDirtyWork() throws ResetAllException {
        if (!s2SServiceAsync.isOverFlow()) {
            log.error(s2SServiceAsync.s2SVariable + "BindCallback doDirtyWork,toReBind......");
        }
    }
}
