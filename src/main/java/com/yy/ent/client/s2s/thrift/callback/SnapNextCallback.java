/*
 * Handles the async reply to a snapNext request. Each returned page of metadata is appended to the
 * snapshot held in the shared s2SServiceAsync.s2SVariable, and the caller's CallbackResult is
 * completed with that page. The snapshot LSN is taken from a page only while the snapshot is
 * unfinished and both the accumulated data list and its SnpLsn are still empty, so only the first
 * page of a fresh snapshot sets it. An exception while reading or merging the reply fails the
 * CallbackResult and then calls isOverFlow on the service. A transport-level error arrives in
 * onError instead, which only fails the result.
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
 * 获取下个分页回调
 */
public class SnapNextCallback extends
        AbstractAsyncMethodCallback<SessionService.AsyncClient.snapNext_call> {

    private static Logger log = LoggerFactory
            .getLogger(SnapNextCallback.class);

    private AtomicBoolean isBackSignal = new AtomicBoolean(false);

    /**
     * The caller's result holder, completed once on each path: success after the page is merged,
     * or fail on an exception or onError.
     */
    private CallbackResult result;

    public SnapNextCallback(S2SServiceAsync s2SServiceAsync,
            CallbackResult result) {
        super(s2SServiceAsync);
        this.result = result;
    }

    @Override
    public void onComplete(SessionService.AsyncClient.snapNext_call snapNext_call) {
        boolean success = true ;
        try {
            SnapResult snapResult = snapNext_call.getResult();
            if (null == snapResult) {
                log.warn(s2SServiceAsync.s2SVariable
                        + "SnapNextCallback onComplete, return null,condition: {}");
            }
            log.info(
                    s2SServiceAsync.s2SVariable
                    + "SnapNextCallback onComplete, isSnapFinished: {}, snapResult[ MData-size: {},SnpLsn: {},bSnapEnd: {}]",
                    s2SServiceAsync.s2SVariable.snapFinished.get(),
                            snapResult.getMData().size(),
                            snapResult.getSnpLsn(), snapResult.bSnapEnd);

            // Example: on the first page the accumulated list and SnpLsn are empty, so this page's
            // snpLsn is kept. On the second page the list already holds the first page's entries,
            // so the test is false and the first LSN stays.
            if ( !s2SServiceAsync.s2SVariable.snapFinished.get() && s2SServiceAsync.s2SVariable.getMetaSnap().getMData().isEmpty()
                    &&  s2SServiceAsync.s2SVariable.getMetaSnap().getSnpLsn().isEmpty() ) {
                //set initial，首个分页时记录SnpLsn
                s2SServiceAsync.s2SVariable.getMetaSnap().setSnpLsn(snapResult.snpLsn);
            }
            // Appends rather than replaces, so the shared list grows page by page; nothing in this
            // class clears it.
            s2SServiceAsync.s2SVariable.getMetaSnap().getMData().addAll( snapResult.getMData());

            // The page is stored before success() is signalled, so it is already in place when the
            // waiter is released.
            result.result = snapResult;
            result.success();
        } catch (ErrnoException e) {
            success = false;
            log.error(s2SServiceAsync.s2SVariable + "SnapNextCallback onComplete error:{}", e.getErr(),
                            e.getMessage(),e);
            result.fail(e);
        } catch (Exception e) {
            success = false;
            log.error(s2SServiceAsync.s2SVariable + "SnapNextCallback onComplete error:{}", e.getMessage(), e);
            result.fail(e);
        }

        // The overflow check runs after result.fail, so the waiting caller has already been
        // released.
        if (!success){
            log.error(s2SServiceAsync.s2SVariable+ "SnapNextCallback onComplete fail...");
            s2SServiceAsync.isOverFlow();
        }
    }

    @Override
    public void onError(Exception e) {
        // Unlike a failure inside onComplete, this path fails the result without calling
        // isOverFlow.
        log.warn(s2SServiceAsync.s2SVariable + "SnapNextCallback onError:{}",
                e.getMessage(), e);
        result.fail(e);
    }
}
