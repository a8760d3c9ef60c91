/*
 * Handles one batch of the snapshot fetch. It appends the batch's metadata to the shared metaSnap,
 * records the snapshot sequence from the first batch, and hands the SnapResult to the waiter
 * through result.result. Errors fail the waiter, and a failed reply also calls isOverFlow.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.SnapResult;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 快照获取元数据方法回调
 *
 *
 */
public class SnapBeginCallback extends AbstractAsyncMethodCallback<SessionService.AsyncClient.snapBegin_call> {

    private static Logger log = LoggerFactory.getLogger(SnapBeginCallback.class);
    private AtomicBoolean isBackSignal = new AtomicBoolean(false);
    private CallbackResult result;

    public SnapBeginCallback(S2SServiceAsync s2SServiceAsync, CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }

    @Override
    public void onComplete(SessionService.AsyncClient.snapBegin_call response) {
        boolean isDone = true;
        try {
            SnapResult snapResult = response.getResult();
            if (null == snapResult) {
                // unlikely
                log.warn(s2SServiceAsync.s2SVariable + "SnapBeginCallback onComplete, "
                        + "return null,condition: {}");
            }
            log.info(s2SServiceAsync.s2SVariable + "SnapBeginCallback onComplete, "
                    + "isSnapFinished: {}, snapResult[ MData-size: {},"
                    + "SnpLsn: {},bSnapEnd: {}]", s2SServiceAsync.s2SVariable.snapFinished.get(),
                    snapResult.getMData().size(), snapResult.getSnpLsn(), snapResult.bSnapEnd);

            // 首批快照数据到达时记录快照序号
            if (!s2SServiceAsync.s2SVariable.snapFinished.get() && s2SServiceAsync.s2SVariable.getMetaSnap().getMData().isEmpty()
                    && s2SServiceAsync.s2SVariable.getMetaSnap().getSnpLsn().isEmpty()) {
                // The condition holds only while no snapshot is finished and nothing has been
                // stored yet. A first batch with sequence L and 10 entries sets snpLsn to L; a
                // second batch finds MData non-empty, keeps L and appends its own entries.
                s2SServiceAsync.s2SVariable.getMetaSnap().setSnpLsn(snapResult.snpLsn);
            }
            // MData grows across batches; nothing here clears it.
            s2SServiceAsync.s2SVariable.getMetaSnap().getMData().addAll(snapResult.getMData());
            // Set before success so the waiter, woken by finish, can read this batch, including
            // bSnapEnd, from result.result.
            result.result = snapResult;
            result.success();
        } catch (ErrnoException eThrift) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "SnapBeginCallback onComplete error, exception error: {} ,msg: {}",
                    eThrift.getErr(), eThrift.getMessage(), eThrift);
            result.fail(eThrift);
        } catch (Exception e) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "SnapBeginCallback onComplete error:{}", e.getMessage(), e);
            result.fail(e);
        }
        if (!isDone) {
            // Its return value is ignored; the waiter was already failed in the catch.
            s2SServiceAsync.isOverFlow();
        }
    }

    @Override
    public void onError(Exception e) {
        log.warn(s2SServiceAsync.s2SVariable + "SnapBeginCallback onError:{}", e.getMessage(), e);
        result.fail(e);

    }
}
