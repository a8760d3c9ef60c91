/*
 * Subscribes to a set of filters as a SUBSCRIBE task. SubCoreFilter.toCondition turns the set into
 * one condition string, and doSnapBegin starts a snapshot with it. On success, the bSnapEnd flag
 * of the SnapResult is handed to doSnapWithResult. A blank condition makes the task a no-op, and
 * failures are logged but not rethrown.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.callback.CallbackResult;
import com.yy.ent.client.s2s.thrift.protocol.SnapResult;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscribeExecutor extends PendingExecutor{
    private static Logger log = LoggerFactory.getLogger(SubscribeExecutor.class);
    private S2SServiceAsync serviceAsync;
    private Set<SubCoreFilter> newFilters;

    public SubscribeExecutor(S2SServiceAsync s2SServiceAsync,Set<SubCoreFilter> newFilters,boolean lock) {
        super(PendingTaskType.SUBSCRIBE,s2SServiceAsync.s2SVariable,lock);
        this.serviceAsync = s2SServiceAsync;
        this.newFilters = newFilters;
    }

    @Override
    void execute() {
        String condition = SubCoreFilter.toCondition(newFilters);
            if (StringUtils.isNotBlank(condition)) {
            try {
                CallbackResult result = serviceAsync.doSnapBegin(condition);
                // When isSuccess is false, nothing further happens and nothing is logged.
                if (result.isSuccess()) {
                    // The cast requires a successful doSnapBegin to hold a SnapResult in
                    // result.result; any other type throws ClassCastException, which the catch
                    // below logs.
                    SnapResult snapResult = (SnapResult) result.result;
                    serviceAsync.doSnapWithResult(snapResult.bSnapEnd);
                }
            } catch (Exception ex) {
                log.error(serviceAsync.s2SVariable+"SubscribeExecutor error,exception:{}",ex.getMessage(), ex);
            }
        }

    }
}
