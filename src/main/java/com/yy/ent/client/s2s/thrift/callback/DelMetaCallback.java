/*
 * Handles the reply of the async meta deletion. It logs the result and releases the waiter with
 * success, or fails it when the reply throws. After a failure doDirtyWork runs as a follow-up, and
 * onError fails the waiter directly.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 删除元数据方法回调
 *
 *
 */

public class DelMetaCallback extends AbstractAsyncMethodCallback<SessionService.AsyncClient.delMeta_call> {

    private static Logger log = LoggerFactory.getLogger(DelMetaCallback.class);
    private AtomicBoolean isBackSignal = new AtomicBoolean(false);
    private CallbackResult result;

    public DelMetaCallback(S2SServiceAsync s2SServiceAsync, CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }

    @Override
    public void onComplete(SessionService.AsyncClient.delMeta_call response) {
        boolean isDone = true;
        try {
            // getResult throws ErrnoException for a server error, which skips success.
            log.info(s2SServiceAsync.s2SVariable + "DelMetaCallback,onComplete res: {}", response.getResult());
            result.success();
        } catch (ErrnoException eThrift) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "DelMetaCallback onComplete error, exception error: {} ,msg: {}",
                    eThrift.getErr(), eThrift.getMessage(), eThrift);
            result.fail(eThrift);
        } catch (Exception e) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "DelMetaCallback onComplete error:{}", e.getMessage(), e);
            result.fail(e);
        }

        // The waiter has already been failed in the catch above. A ResetAllException from
        // doDirtyWork calls fail again, which replaces exception while resCode stays 1.
        if (!isDone) {
            try {
                doDirtyWork();
            } catch (ResetAllException e) {
                result.fail(e);
            }
            
        }
    }

    @Override
    public void onError(Exception e) {
        log.warn(s2SServiceAsync.s2SVariable + "DelMetaCallback onError:{}", e.getMessage(), e);
        result.fail(e);
    }

    /**
     * The return of isOverFlow is ignored and the retry notice is logged every time; the call
     * still matters because it may throw ResetAllException.
     */
    private void doDirtyWork() throws ResetAllException {
        s2SServiceAsync.isOverFlow();
        log.warn(s2SServiceAsync.s2SVariable + "DelMetaCallback doDirtyWork, retry delMine...");
    }
}
