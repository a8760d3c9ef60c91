/*
 * Sends every asynchronous SessionService call through asyncProcess. That method hands the stored
 * async client to a processor and turns failures into three exception kinds. A subclass must set
 * s2SServiceAsync, whose s2SVariable starts each log line, and install the client before any call.
 */
package com.yy.ent.client.s2s.core.template;

import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.core.processor.S2SCoreAsyncProcessor;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TException;

public abstract class AbstractTemplate {
    private static Logger log = LoggerFactory.getLogger(AbstractTemplate.class);

    /**
     * Must be non-null by the time asyncProcess fails, because every catch branch reads its
     * s2SVariable.
     */
    protected S2SServiceAsync s2SServiceAsync;

    /**
     * Read when each call is made, so calls made after setSessionServiceAsyncClient swaps the
     * client go to the new one.
     */
    private SessionService.AsyncClient sessionServiceAsyncClient;

    /**
     * 封装异步调用，结果在回调函数中获取.
     *
     * @param processor 处理器.
     * @param extInfo 日志附加信息.
     * @throws S2SCoreException
     */
    public void asyncProcess(S2SCoreAsyncProcessor processor, String extInfo) throws S2SCoreException,
                                                                             TException {
        try {
            processor.asyncProcess(this.sessionServiceAsyncClient);
        } catch (TException ex) {
            log.error(s2SServiceAsync.s2SVariable + extInfo + ", TException message:" + ex.getMessage(), ex);
            throw ex;
        } catch (IllegalStateException ex) {
            log.warn(s2SServiceAsync.s2SVariable + "Exception message:" + ex.getMessage(), ex);
            throw new ResetAllException(ex);
        } catch (Exception ex) {
            log.error(s2SServiceAsync.s2SVariable + extInfo + ", Exception message:" + ex.getMessage(), ex);
            throw new S2SCoreException(ex);
        }
    }

    public void setSessionServiceAsyncClient(SessionService.AsyncClient sessionServiceAsyncClient) {
        this.sessionServiceAsyncClient = sessionServiceAsyncClient;
    }
}
