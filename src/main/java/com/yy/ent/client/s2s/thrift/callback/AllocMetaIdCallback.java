/*
 * Handles the reply of the async meta-id allocation. It stores the returned server id and the
 * serialized core data on the shared TMeta, then releases the waiting caller through
 * CallbackResult. Errors, whether thrown by the reply or delivered through onError, only log and
 * fail the result; nothing is retried here.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 申请metaId回掉处理类
 *
 *
 */
public class AllocMetaIdCallback extends AbstractAsyncMethodCallback<SessionService.AsyncClient.allocMetaId_call> {
    private static Logger log = LoggerFactory.getLogger(AllocMetaIdCallback.class);
    private AtomicBoolean isBackSignal = new AtomicBoolean(false);
    private CallbackResult result;

    public AllocMetaIdCallback(S2SServiceAsync s2SServiceAsync, CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }

    /**
     * Synchronized on this callback, so two completions of the same instance cannot interleave
     * their writes to the shared TMeta.
     */
    @Override
    public synchronized void onComplete(SessionService.AsyncClient.allocMetaId_call response) {
        boolean isDone = true;
        try {
            // getResult either yields the server id or throws ErrnoException, which skips the data
            // write and the success call below.
            s2SServiceAsync.s2SVariable.gettMeta().setServerId(response.getResult());
            log.info(s2SServiceAsync.s2SVariable + "AllocMetaIdCallback onComplete,serverId is valid, "
                    + "bind direct, serverId:{}", s2SServiceAsync.s2SVariable.gettMeta().getServerId());
            s2SServiceAsync.s2SVariable.gettMeta().setData(s2SServiceAsync.s2SVariable.getS2SCoreEntData().toByteArray());
            // Reached only after both fields are set, so a caller woken in waitForResult sees the
            // server id and the data together.
            result.success();
        } catch (ErrnoException e) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "AllocMetaIdCallback onComplete error, exception error: {} ,msg: {}",
                    e.getErr(), e.getMessage(), e);
            result.fail(e);
        } catch (Exception e) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "AllocMetaIdCallback onComplete error:{}", e.getMessage(), e);
            result.fail(e);
        }
        if (S2SConstants.isDebug) {
            log.info(s2SServiceAsync.s2SVariable + "AllocMetaIdCallback onComplete isDone:{}", isDone);
        }
    }

    @Override
    public void onError(Exception e) {
        log.warn(s2SServiceAsync.s2SVariable + "AllocMetaIdCallback onError,:{}", e.getMessage(), e);
        result.fail(e);
    }
}
