/*
 * Handles the reply of the async connect. On success it stores the session id, clears the
 * reconnect and DNS retry counters, marks the session S2S_SESSIONON_C, starts the ping task once,
 * and releases the waiter. An auth-failure error code ends the session with a notice to the app,
 * and any other failure runs doDirtyWork before the waiter is failed. onError fails the waiter
 * without either step.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.constants.ErrorCode;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.task.PingAsync;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 建立连接方法回调
 *
 *
 */
public class ConnectCallback extends AbstractAsyncMethodCallback<SessionService.AsyncClient.connect_call> {
    private static Logger log = LoggerFactory.getLogger(ConnectCallback.class);
    private AtomicBoolean isBackSignal = new AtomicBoolean(false);
    private CallbackResult result;

    public ConnectCallback(S2SServiceAsync s2SServiceAsync, CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }


    @Override
    public void onComplete(SessionService.AsyncClient.connect_call response) {
        boolean isDone = true;
        Exception ex = null;
        try {
            String sessionId = response.getResult();
            log.info(s2SServiceAsync.s2SVariable + "ConnectCallback onComplete,sessionId:{}", sessionId);

            s2SServiceAsync.s2SVariable.setSessionId(sessionId);

            // Both counters restart at zero after a successful connect, so failures counted before
            // it do not carry over.
            s2SServiceAsync.s2SVariable.reconFailCount.set(0);
            s2SServiceAsync.s2SVariable.dnsRetryCount.set(0);

            s2SServiceAsync.s2SVariable.setS2sStatus(S2SSessionStatus.S2S_SESSIONON_C);

            // 连接成功的话 ,启动ping 
            if (s2SServiceAsync.s2SVariable.isRunningPingTask.compareAndSet(false, true)) {
                // Entered only by the caller that flips isRunningPingTask from false to true, so
                // repeated connects on one session start a single PingAsync.
                log.info(s2SServiceAsync.s2SVariable + "ConnectCallback onComplete,start run PingTask...");
                //开始定时ping
                s2SServiceAsync.s2SVariable.startPing(new PingAsync(s2SServiceAsync));

            }
            result.success();

        } catch (ErrnoException eThrift) {
            log.warn(s2SServiceAsync.s2SVariable + "ConnectCallback onComplete error, exception error: {} ,msg: {}",
                    eThrift.getErr(), eThrift.getMessage(), eThrift);
            // Error 13003 releases the waiter with the error, sets S2S_AUTHFAILURE_C and notifies
            // the app instead of taking the retry path. The waiter goes first: it may hold the
            // service's lock (initialize), which updateSessionStatus needs. Any other code falls
            // through to doDirtyWork.
            int res = eThrift.getErr();
            // 回掉通知
            if (res == ErrorCode.EAUTHFAILURE) {
                result.fail(eThrift);
                s2SServiceAsync.updateSessionStatus(S2SSessionStatus.S2S_AUTHFAILURE_C);
                s2SServiceAsync.notifyApp();
            } else {
                isDone = false;
            }
            // In the auth-failure case isDone stays true, so ex is not used again and the waiter,
            // already failed above, is not failed a second time.
            ex = eThrift;
        } catch (Exception e) {
            isDone = false;
            log.warn(s2SServiceAsync.s2SVariable + "ConnectCallback onComplete error: {}", e.getMessage(), e);
            ex = e;
        }

        // Covers non-auth error codes and any other exception. The waiter gets ex, or the
        // ResetAllException if doDirtyWork throws one.
        if (!isDone) {
            try {
                doDirtyWork();
                result.fail(ex);
            } catch (ResetAllException enew) {
                result.fail(enew);
            }
        }
    }

    @Override
    public void onError(Exception exception) {
        log.warn(s2SServiceAsync.s2SVariable + "ConnectCallback onError: {}", exception.getMessage(), exception);
        result.fail(exception);
    }

    /**
     * Logs the retry with the secret masked, only when isOverFlow returns false. The checked
     * ResetAllException can only come from isOverFlow, since the logging call declares none.
     */
    private void doDirtyWork() throws ResetAllException {
        if (!s2SServiceAsync.isOverFlow()) {
            // 密钥不写入日志
            log.warn(
                    s2SServiceAsync.s2SVariable + "ConnectCallback doDirtyWork,retry initialize, s2sName:{},secret:{},type:{}",
                    s2SServiceAsync.s2SVariable.gettMeta().getName(), "******",
                    s2SServiceAsync.s2SVariable.gettMeta().getType());
        }
    }


}
