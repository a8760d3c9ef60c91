/*
 * Sends one ping for the session id given at construction as a PING task. It skips the ping when
 * the variable's status is S2S_SESSIONOFF_C; otherwise it calls pingAsync with a CallbackResult
 * and blocks in waitForResult. Any exception, including one thrown while waiting, is logged and
 * followed by isOverFlow, so execute declares no checked exception.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.callback.CallbackResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingExecutor extends PendingExecutor{
    private static Logger log = LoggerFactory.getLogger(PingExecutor.class);
    private S2SServiceAsync serviceAsync;
    /**
     * Captured when the task is built, so by the time execute runs it can differ from the
     * variable's current session id.
     */
    private String sessionId;

    public PingExecutor(S2SServiceAsync s2SServiceAsync,String sessionId,boolean lock) {
        super(PendingTaskType.PING,s2SServiceAsync.s2SVariable,lock);
        this.serviceAsync = s2SServiceAsync;
        this.sessionId = sessionId;
    }
    @Override
    public void execute() {
        try {
            if (S2SConstants.isDebug) {
                log.info("{} ping meta-server", serviceAsync.s2SVariable);
            }
            // 如果session已经被释放，ping也不执行
            if (serviceAsync.s2SVariable.getS2sStatus() == S2SSessionStatus.S2S_SESSIONOFF_C) {
                log.warn(serviceAsync.s2SVariable+"{} session off ping not execute", serviceAsync.s2SVariable);
                return;
            }
            CallbackResult ping = new CallbackResult();
            serviceAsync.s2SCoreAsyncTemplate.pingAsync(sessionId, ping);
            // When lock is true, this wait happens while opLock is held.
            ping.waitForResult();
        } catch (Exception ex) {
            log.warn(serviceAsync.s2SVariable+"PingExecutor, exception: ", ex);
            serviceAsync.isOverFlow();
        }
    }
}
