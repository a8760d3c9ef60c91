/*
 * Handles the reply of the async reconnect. On success it clears the reconnect and DNS retry
 * counters, marks the session S2S_SESSIONON_C, starts the ping task once and releases the waiter.
 * Every error fails the waiter. An auth-failure code also sets S2S_AUTHFAILURE_C and notifies the
 * app, while other failures are followed by doDirtyWork.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.constants.ErrorCode;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.task.PingAsync;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 重连方法回调
 *
 *
 */
public class ReConnectCallback extends AbstractAsyncMethodCallback<SessionService.AsyncClient.reconnect_call> {

    private static Logger log = LoggerFactory.getLogger(ReConnectCallback.class);
    private AtomicBoolean isBackSignal = new AtomicBoolean(false);
    private CallbackResult result;

    public ReConnectCallback(S2SServiceAsync s2SServiceAsync, CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }

    @Override
    public void onComplete(SessionService.AsyncClient.reconnect_call response) {
        boolean isDone = true;
        try {
            // The integer result is only logged; getResult throwing ErrnoException is what marks a
            // failed reconnect.
            int res = response.getResult();
            
            log.info("{} ReConnectCallback onComplete,res:{}", s2SServiceAsync.s2SVariable, res);

            s2SServiceAsync.s2SVariable.reconFailCount.set(0);
            s2SServiceAsync.s2SVariable.dnsRetryCount.set(0);

            //更新s2s状态
            s2SServiceAsync.s2SVariable.setS2sStatus(S2SSessionStatus.S2S_SESSIONON_C);

            //开始定时ping
            if (s2SServiceAsync.s2SVariable.isRunningPingTask.compareAndSet(false, true)) {
                // Entered only by whoever flips isRunningPingTask from false to true, so a ping
                // task already started by connect is not started again.
                log.info("{} ReConnectCallback onComplete,start run PingTask...", s2SServiceAsync.s2SVariable);

                //开始定时ping
                s2SServiceAsync.s2SVariable.startPing(new PingAsync(s2SServiceAsync));
            }
            result.success();
        } catch (ErrnoException e) {
            log.error("{} ReConnectCallback onComplete error: {}",
                    s2SServiceAsync.s2SVariable, e.getErr(), e.getMessage(), e);
            int res = e.getErr();
            // 回掉通知
            if (res == ErrorCode.EAUTHFAILURE) {
                // Here the status update and the notice come before result.fail, so the waiter is
                // released only after the app has been told.
                s2SServiceAsync.updateSessionStatus(S2SSessionStatus.S2S_AUTHFAILURE_C);
                s2SServiceAsync.notifyApp();
            } else {
                isDone = false;
            }
            result.fail(e);
        } catch (Exception e) {
            isDone = false;
            log.error("{} ReConnectCallback onComplete error: {}",
                    s2SServiceAsync.s2SVariable, e.getMessage(), e);
            result.fail(e);
        }
        // Runs after the waiter has already been failed, so it only affects logging and whatever
        // isOverFlow does. Unlike in ConnectCallback, it cannot change what the waiter receives.
        if (!isDone) {
            doDirtyWork();
        }
    }

    @Override
    public void onError(Exception exception) {
        log.warn("{} ReConnectCallback onError: {}",
                s2SServiceAsync.s2SVariable, exception.getMessage(), exception);
        result.fail(exception);
    }

    /**
     * Logs the retry with the secret masked, only when isOverFlow returns false.
     */
    private void doDirtyWork() {
        if (!s2SServiceAsync.isOverFlow()) {
            // 密钥不写入日志
            log.warn(
                    s2SServiceAsync.s2SVariable + "ReConnectCallback doDirtyWork,retry initialize, s2sName:{},secret:{},type:{}",
                    s2SServiceAsync.s2SVariable.gettMeta().getName(), "******",
                    s2SServiceAsync.s2SVariable.gettMeta().getType());
           
            
        }
    }


}
