/*
 * Wraps one S2SServiceAsync taken from the process-wide S2SServiceMgr and forwards each call to
 * it, adding logging and a retry on subscribe. createMetaServer must run before any other instance
 * method, because each of them dereferences s2SServiceAsync, which stays null until then. The
 * Callable given to the constructor is attached to the service right after it is created. close
 * shuts down this handler's service and then the shared manager, so it affects every handler in
 * the process.
 */
package com.yy.ent.client.s2s;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.service.S2SServiceMgr;
import com.yy.ent.client.s2s.third.Callable;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S2SServiceAsyncHandler {
    /**
     * One manager for all handler instances; both stop and close close it.
     */
    private final static S2SServiceMgr s2SServiceMgr = S2SServiceMgr.getManager();
    private static Logger log = LoggerFactory.getLogger(S2SServiceAsyncHandler.class);
    private S2SServiceAsync s2SServiceAsync;
    private Callable callable;

    public S2SServiceAsyncHandler(Callable callable) {
        this.callable = callable;
    }

    public static void stop() throws IOException {
        s2SServiceMgr.close();
    }

    @Override
    public String toString() {
        return "S2SServiceAsyncHandler{" +
                "s2SServiceAsync=" + s2SServiceAsync.s2SVariable +
                '}';
    }

    /**
     * 初始化S2SServiceAsync
     *
     * @throws S2SCoreException
     */
    public void createMetaServer(S2SEnvBuilder b) throws S2SCoreException {
        s2SServiceAsync = s2SServiceMgr.createMetaServer(b);
        // The callable is handed on only here, so a handler whose createMetaServer is never called
        // never passes its callable to a service.
        s2SServiceAsync.setCallable(callable);
    }

    public int initialize(String s2sProd, String s2sAkId, int myType) {
        log.info(s2SServiceAsync.s2SVariable + "initialize,name: {},key:{}, myType: {}, groupId: {}", s2sProd, s2sAkId, myType, S2SConstants.CONFIG_HOST.getPri_group_id());
        return s2SServiceAsync.initialize(s2sProd, s2sAkId, myType);
    }

    public int setMine(byte[] binData) {
        return s2SServiceAsync.setMine(binData, true);
    }

    public int setMine(S2SCoreEntData s2SCoreEntData) {
        return s2SServiceAsync.setMine(s2SCoreEntData, true);
    }

    public int subscribe(List<SubCoreFilter> params) throws Exception {
        log.info(s2SServiceAsync.s2SVariable + "subscribe,params:{}", params.toString());
       // Allows up to three attempts (count goes 3→2→1→0). Each exception resets the service's
       // monitor and tries again, and after the third failure -1 is returned instead of the
       // exception.
       int count = 3;
        while (count-->0){
            try {
                return s2SServiceAsync.subscribe(params, true);
            }catch (Exception e){
                s2SServiceAsync.monitor.reset();
            }
        }
        return -1;
    }

    public int delMine() {
        return s2SServiceAsync.delMine();
    }

    public TMeta getMine() {
        return s2SServiceAsync.getMine();
    }

    public int setGroupId(int groupId) {
        return s2SServiceAsync.setGroupId(groupId);
    }

    public boolean isPullAllSub() {
        return s2SServiceAsync.isPullAllSub();
    }

    public boolean isSubscribePulled(String name) {
        return s2SServiceAsync.isSubscribePulled(name);
    }

    public void close() {
        try {
            s2SServiceAsync.close();
            // An IOException from either close is swallowed. If the service's close throws, stop
            // is skipped and the manager stays open.
            stop();
        } catch (IOException e) {

        }
    }
}
