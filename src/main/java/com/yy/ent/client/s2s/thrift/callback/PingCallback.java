/*
 * Completes one ping: each successful reply raises the shared pingCount and succeeds the result,
 * while an error fails it with the exception.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * PING透传回调
 *
 *
 */
public class PingCallback extends AbstractAsyncMethodCallback<SessionService.AsyncClient.ping_call> {

    private static Logger log = LoggerFactory.getLogger(PingCallback.class);
    private CallbackResult callbackResult;


    public PingCallback(S2SServiceAsync s2SServiceAsync, CallbackResult result) {
        super(s2SServiceAsync);
        this.callbackResult = result;
    }

    @Override
    public void onComplete(SessionService.AsyncClient.ping_call response) {
        log.debug("{} ping call back oncomplete", s2SServiceAsync.s2SVariable);
        // pingCount is only incremented here, never reset. Once it passes 3, for example on the
        // fourth reply, each further reply logs an error but still succeeds.
        int count = s2SServiceAsync.s2SVariable.pingCount.incrementAndGet();
        if (count > 3) {
            //ping 超过  s2s超过3次
            // 不操作.
            log.error(s2SServiceAsync.s2SVariable + "overTimePingCount > 3 !");
        }
        callbackResult.success();
        

    }

    @Override
    public void onError(Exception e) {
        log.info("{} ping call back onerror", s2SServiceAsync.s2SVariable);
        // The waiter is released before the warning is logged.
        callbackResult.fail(e);
        log.warn(s2SServiceAsync.s2SVariable + "PingCallback onError:{}", e.getMessage(), e);
        
        
    }
}
