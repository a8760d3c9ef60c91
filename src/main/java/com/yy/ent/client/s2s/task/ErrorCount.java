/*
 * Sets s2SVariable.errorOccurTimes back to zero each time it runs, so after a run the counter only
 * reflects errors recorded afterwards. Any Throwable, not just Exception, is caught and logged, so
 * nothing escapes run.
 */
package com.yy.ent.client.s2s.task;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.model.S2SVariable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorCount implements Runnable {
    private static Logger log = LoggerFactory.getLogger(ErrorCount.class);
    private S2SVariable s2SVariable;

    public ErrorCount(S2SVariable s2SVariable) {
        this.s2SVariable = s2SVariable;
    }

    @Override
    public void run() {
        try {
            if (S2SConstants.isDebug) {
                log.info(s2SVariable+"clear error count......");
            }
            s2SVariable.errorOccurTimes.set(0);
        } catch (Throwable ex) {
            log.error("ErrorCountTask, exception message:" + ex.getMessage(), ex);
        }
    }
}
