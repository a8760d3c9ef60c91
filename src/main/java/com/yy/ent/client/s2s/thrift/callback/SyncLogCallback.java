/*
 * Handles the async reply to a syncLog request by applying a batch of TLog entries to the client's
 * session state. A non-empty batch moves the session to S2S_SESSIONON_C and is fed to
 * parseSvcSubDLog. The app is then notified only if the service's newest meta list is non-empty,
 * and the CallbackResult succeeds either way. An exception in this path fails the result and then
 * runs doDirtyWork, which calls isOverFlow. ERECORDTOOMUCH and ELSNEXPIRED are logged as a cue to
 * change to snapshot mode; beyond that warning they take the same path as other errno errors.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.constants.ErrorCode;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.TLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步日志回调
 */
public class SyncLogCallback extends
        AbstractAsyncMethodCallback<SessionService.AsyncClient.syncLog_call> {

    private static Logger log = LoggerFactory
            .getLogger(SyncLogCallback.class);

    private AtomicBoolean isBackSignal = new AtomicBoolean(false);

    /**
     * The caller's result holder; every path through onComplete and onError ends in exactly one
     * success or fail call on it.
     */
    private CallbackResult result;

    public SyncLogCallback(S2SServiceAsync s2SServiceAsync,
            CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }

    @Override
    public void onComplete(SessionService.AsyncClient.syncLog_call syncLog_call) {
        boolean isDone = true;
        try {
            List< TLog > logs = syncLog_call.getResult();

            // An empty or null batch releases the waiter and returns here. Session status,
            // subscriptions and the app stay untouched, and doDirtyWork does not run.
            if (CollectionUtils.isEmpty( logs)) {
                log.info(s2SServiceAsync.s2SVariable
                     + "SyncLogCallback onComplete,logs is empty,sync nothing");
                result.success();
                return;
            }

            //更新session状态
            s2SServiceAsync.updateSessionStatus( S2SSessionStatus.S2S_SESSIONON_C);

            //更新订阅
            s2SServiceAsync.parseSvcSubDLog( logs, true);

            //若SvcSub为空，则不通知客户端
            if ( CollectionUtils.isEmpty( s2SServiceAsync.s2SVariable.getNewestMetaList())) {
                log.warn( s2SServiceAsync.s2SVariable+"SyncLogCallback onComplete,update Dlogs are not interested, notify NULL");
            } else {
                //updateDlogs非trivial，则通知客户端
                log.warn( s2SServiceAsync.s2SVariable+"SyncLogCallback onComplete,sync done, notify onChange");
                // The list tested just above is read after parseSvcSubDLog has run, so whether the
                // app hears of this batch depends on what that parse left in it.
                s2SServiceAsync.notifyApp();
            }
            // Reached whether or not the app was notified, so a batch with no interesting entries
            // still counts as a successful sync.
            result.success();
        } catch (ErrnoException e) {
            isDone = false ;
            log.error(s2SServiceAsync.s2SVariable + "SyncLogCallback onComplete error, exception error: {} ,msg: {}",
                    e.getErr(), e.getMessage(), e);
            // Only these two error codes get the extra warning; the result is failed the same way
            // for every errno.
            if (e.getErr() == ErrorCode.ERECORDTOOMUCH || e.getErr() == ErrorCode.ELSNEXPIRED) {
                log.warn( s2SServiceAsync.s2SVariable+"SyncLogCallback onComplete error,expired or too much dlog,change to snap");
            }
            result.fail(e);
        } catch (Exception e) {
            isDone = false;
            log.error(s2SServiceAsync.s2SVariable + "SyncLogCallback onComplete error:{}", e.getMessage(), e);
            result.fail(e);
        }
        // Runs after result.fail, so the waiting caller has already been released before the
        // overflow check.
        if (!isDone){
            log.info(s2SServiceAsync.s2SVariable+ "SyncLogCallback onComplete  fail...");
            this.doDirtyWork();
        }

    }

    @Override
    public void onError(Exception e) {
        log.warn(s2SServiceAsync.s2SVariable + "SyncLogCallback onError:{}",
                e.getMessage(), e);
        // Fails the result only; no overflow check runs on this path.
        result.fail(e);
    }

    /**
     * 回调onComplete失败时调用
     */
    private void doDirtyWork(){
        // This overflow check is the only cleanup step after a failed onComplete.
        s2SServiceAsync.isOverFlow();
    }
}
