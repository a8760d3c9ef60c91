/*
 * Answers Thrift lost-session checks by searching the services held by the S2SServiceMgr for one
 * whose session id and server id both match the request. The matching service then judges, from
 * the given timestamp, whether its session is still bound. The manager must be set through
 * setS2SServiceMgr before check is called.
 */
package com.yy.ent.client.s2s.server;

import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.service.S2SServiceMgr;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.S2SLostCheck;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TException;

public class S2SLostCheckIface implements S2SLostCheck.Iface {

    private static final Logger logger = LoggerFactory.getLogger(S2SLostCheckIface.class);

    private S2SServiceMgr s2SServiceMgr;

    // returns 1 if the session is still bound, 0 if it is lost, -1 if the service is unknown
    @Override
    public int check(String sessionId, long svcId, long timeStamp) throws ErrnoException, TException {

        logger.info("check MetaServer, sessionId: {}, svcId: {}", sessionId, svcId);

        List<S2SServiceAsync> s2SServiceAsyncs = s2SServiceMgr.getS2SServicesAsyncs();
        if (CollectionUtils.isNotEmpty(s2SServiceAsyncs)) {
            // The first service matching both ids decides the answer; Objects.equals lets a null
            // sessionId be compared without throwing.
            for (S2SServiceAsync s2SServiceAsync : s2SServiceAsyncs) {
                // 找到当前服务的 sessionId/svcId 并做相应的处理.
                if (Objects.equals(sessionId, s2SServiceAsync.s2SVariable.getSessionId())
                        && svcId == s2SServiceAsync.s2SVariable.gettMeta().getServerId()) {
                    // The timestamp is passed through unchanged; how it is judged is left to
                    // isSessionReBind.
                    boolean isBind = s2SServiceAsync.isSessionReBind(timeStamp);

                    logger.info("check s2SServiceAsync,find the MetaServer, sessionId: {}, svcId: {}, isSessionOn: {}",
                            sessionId, svcId, isBind);
                    if (isBind) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }

        // Reached when the manager holds no services or none of them matches both ids.
        logger.warn("check,MetaServer not found, it is restarted ?");
        return -1;

    }

    public S2SServiceMgr getS2SServiceMgr() {
        return s2SServiceMgr;
    }

    /**
     * Returns this so configuration can be chained.
     */
    public S2SLostCheckIface setS2SServiceMgr(S2SServiceMgr s2sServiceMgr) {
        s2SServiceMgr = s2sServiceMgr;
        return this;
    }

}
