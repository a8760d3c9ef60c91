/*
 * Routes a transport error to the method call it belongs to, or, when no call is known, has
 * S2SServiceAsync run its overflow check instead.
 */
package com.yy.ent.client.s2s.thrift.custom;

import com.yy.ent.client.s2s.service.S2SServiceAsync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorCollector {
    private static Logger log = LoggerFactory.getLogger(ErrorCollector.class);

    private S2SServiceAsync s2SServiceAsync;

    public ErrorCollector(S2SServiceAsync s2SServiceAsync) {
        this.s2SServiceAsync = s2SServiceAsync;
    }

    public S2SServiceAsync getS2SServiceAsync() {
        return s2SServiceAsync;
    }

    public void setS2SServiceAsync(S2SServiceAsync s2SServiceAsync) {
        this.s2SServiceAsync = s2SServiceAsync;
    }

    public void onError(NTAsyncMethodCall call,Exception e){
        if(call!=null) {
            call.onError(e);
        }else {
            s2SServiceAsync.isOverFlow();

        }
    }
}
