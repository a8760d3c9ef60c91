/*
 * Applies one S2SCoreEntData through doSetMine as a SETMINE task. On any exception it logs the
 * data and calls isOverFlow, and calls toReBind only when that returns false. Every Exception from
 * doSetMine is caught, so anything that escapes execute comes from the calls made in the catch
 * block.
 */
package com.yy.ent.client.s2s.service.executor;

import com.yy.ent.client.s2s.constants.PendingTaskType;
import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.service.S2SServiceAsync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetMineExecutor extends PendingExecutor{
    private static Logger log = LoggerFactory.getLogger(SetMineExecutor.class);
    private S2SServiceAsync serviceAsync;
    private S2SCoreEntData s2SCoreEntData;

    public SetMineExecutor(S2SServiceAsync s2SServiceAsync, S2SCoreEntData s2SCoreEntData, boolean lock) {
        super(PendingTaskType.SETMINE,s2SServiceAsync.s2SVariable,lock);
        this.serviceAsync = s2SServiceAsync;
        this.s2SCoreEntData = s2SCoreEntData;
    }

    @Override
    void execute() throws ResetAllException {
        try {
            serviceAsync.doSetMine(s2SCoreEntData);
        } catch (Exception ex) {
            log.error(serviceAsync.s2SVariable+"SetMineExecutor error, s2SEntData: {}, exception: {}",
                    s2SCoreEntData,ex.getMessage(),ex);
            if ( ! serviceAsync.isOverFlow()) {
                log.warn(serviceAsync.s2SVariable+"SetMineExecutor error, toRebind,s2SEntData: {}, exception: {}", s2SCoreEntData, ex.getMessage());
                serviceAsync.toReBind();
            }
        }
    }
}
