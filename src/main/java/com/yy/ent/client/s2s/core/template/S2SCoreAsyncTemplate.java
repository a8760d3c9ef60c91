/*
 * Drives the SessionService Thrift async client for the s2s client. build puts together a
 * SimpleThrift connection with failover checking. resetTcpConn opens a fresh nonblocking transport
 * and installs a new async client on a new NTAsyncClientManager. Each xxxAsync method then sends
 * one remote call through AbstractTemplate.asyncProcess. No call returns its result: each creates
 * a callback bound to the shared S2SServiceAsync and the caller's CallbackResult. Calls go in this
 * order: constructor, optional addListener, setS2SServiceAsync, build, resetTcpConn, then the
 * async calls, because later steps use without checks what earlier ones set.
 */
package com.yy.ent.client.s2s.core.template;

import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.core.exception.DnsException;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.core.listener.TTransportListner;
import com.yy.ent.client.s2s.core.processor.S2SCoreAsyncProcessor;
import com.yy.ent.client.s2s.model.S2SVariable;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.callback.AllocMetaIdCallback;
import com.yy.ent.client.s2s.thrift.callback.BindCallback;
import com.yy.ent.client.s2s.thrift.callback.CallbackResult;
import com.yy.ent.client.s2s.thrift.callback.ConnectCallback;
import com.yy.ent.client.s2s.thrift.callback.DelMetaCallback;
import com.yy.ent.client.s2s.thrift.callback.PingCallback;
import com.yy.ent.client.s2s.thrift.callback.ReConnectCallback;
import com.yy.ent.client.s2s.thrift.callback.SnapBeginCallback;
import com.yy.ent.client.s2s.thrift.callback.SnapNextCallback;
import com.yy.ent.client.s2s.thrift.callback.SyncLogCallback;
import com.yy.ent.client.s2s.thrift.client.SimpleThrift;
import com.yy.ent.client.s2s.thrift.client.factory.ThriftConnectionFactory;
import com.yy.ent.client.s2s.thrift.client.failover.FailoverChecker;
import com.yy.ent.client.s2s.thrift.client.registry.impl.S2SServerConfigProvider;
import com.yy.ent.client.s2s.thrift.client.validator.DefaultConnectionValidator;
import com.yy.ent.client.s2s.thrift.custom.NTAsyncClientManager;
import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.TLostCheckInfo;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TNonblockingTransport;
import org.apache.thrift.transport.TTransportException;

public class S2SCoreAsyncTemplate extends AbstractTemplate {
    private static Logger            log = LoggerFactory.getLogger(S2SCoreAsyncTemplate.class);

    /**
     * Created in build only while still null, so a client passed to setClient beforehand is kept
     * and no new one is made.
     */
    private SimpleThrift             client;

    /**
     * Attached to a FailoverChecker only inside build, so it takes effect only if added before
     * build.
     */
    private TTransportListner        tTransportListner;

    /**
     * Each resetTcpConn stops this manager and pairs a new one with the new transport and async
     * client.
     */
    private NTAsyncClientManager     clientManager;
    /**
     * Given to the constructor; build uses it for both the config provider and the SimpleThrift,
     * and getS2SEnvBuilder returns it.
     */
    private S2SEnvBuilder            s2SEnvBuilder;

    public S2SCoreAsyncTemplate(S2SEnvBuilder builder) {
        this.s2SEnvBuilder = builder;

    }

    public S2SCoreAsyncTemplate build(S2SVariable s2SVariable) throws IOException {
        // A new checker is made on every call, but it reaches a client only when that client is
        // built here.
        FailoverChecker failoverChecker = new FailoverChecker(new DefaultConnectionValidator());

        if (null != tTransportListner) {
            failoverChecker.addTTransportListner(tTransportListner);
        }
        // Skipped when a client already exists, so calling build again keeps the first connection
        // factory and failover checker.
        if (null == this.client) {
            // The connection factory gets an S2SServerConfigProvider over the env builder, the
            // variable and 0; SimpleThrift is then finished with the same builder and variable.
            this.client = new SimpleThrift().setThriftConnectionFactory(
                new ThriftConnectionFactory(new S2SServerConfigProvider(s2SEnvBuilder), s2SVariable,
                    0)).setFailoverChecker(failoverChecker).build(s2SEnvBuilder, s2SVariable);
        }
        // Created here only if missing; resetTcpConn replaces it later anyway.
        if (null == clientManager) {
            this.clientManager = new NTAsyncClientManager();
        }
        return this;
    }

    public S2SCoreAsyncTemplate setClient(SimpleThrift client) {
        this.client = client;
        return this;
    }

    public S2SCoreAsyncTemplate addListener(TTransportListner tTransportListner) {
        this.tTransportListner = tTransportListner;
        return this;
    }

    
    /**
     * Requires build and setS2SServiceAsync first, since it uses client, clientManager and
     * s2SServiceAsync without null checks.
     */
    public void resetTcpConn() throws DnsException, TTransportException, S2SCoreException,
                              IOException {
        // Closing the old transport is best effort: a failure is logged at warn level and the
        // reset still goes on to open a new one.
        try {
            this.client.stopCheckingAndCloseTransport();
        } catch (Exception e) {
            log.warn(s2SServiceAsync.s2SVariable + "s2s close transport ", e);
        }
        try {
            // Opened before the old manager is stopped, so if this throws, the old manager is
            // still running.
            TNonblockingTransport transport = this.client.getNewAsyncTransport();

            TProtocolFactory tProtocolFactory = new TBinaryProtocol.Factory();
            // The old manager is stopped before its replacement is made; the new async client is
            // built on the new manager only.
            clientManager.stop();
            clientManager = new NTAsyncClientManager();
            SessionService.AsyncClient currentAsyncClient = new SessionService.AsyncClient(
                tProtocolFactory, clientManager, transport);
            // Timeout of 6000 milliseconds per call, the unit the Thrift async client uses.
            currentAsyncClient.setTimeout(6000L);
            // Registers the new transport with the new manager, passing s2SServiceAsync in both
            // remaining argument positions.
            clientManager.initMethodRead(s2SServiceAsync, transport, s2SServiceAsync);

            // The new client is installed only after every step above succeeds. On any exception
            // the template keeps its previous client and the error is rethrown wrapped in
            // S2SCoreException.
            this.setSessionServiceAsyncClient(currentAsyncClient);
        } catch (Exception ex) {
            throw new S2SCoreException(ex);
        }
    }

    

    /**
     * Every callback created below is bound to this instance, and resetTcpConn and asyncProcess
     * read its s2SVariable, so set it before any of them run.
     */
    public S2SCoreAsyncTemplate setS2SServiceAsync(S2SServiceAsync s2SServiceAsync) {
        this.s2SServiceAsync = s2SServiceAsync;
        return this;
    }

    /**
     * 异步连接.
     *
     * @param username 用户名.
     * @param passwd 密码.
     * @param version 版本信息.
     * @throws S2SCoreException
     * @throws TException
     * @throws ErrnoException
     */
    public void connectAsync(final String username, final String passwd, final String version,
                             final CallbackResult result) throws S2SCoreException, TException,
                                                         ErrnoException {
        // Returns once the request is handed to the async client. The outcome reaches result
        // through ConnectCallback, and send failures are mapped by asyncProcess.
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                // A new callback is made for each request, so concurrent requests never share one.
                ConnectCallback callback = new ConnectCallback(s2SServiceAsync, result);
                client.connect(username, passwd, version, callback);
            }
        }, "connectAsync");

    }

    /**
     * 异步分配键值id.
     *
     * @param type 类型.
     * @throws S2SCoreException
     * @throws TException
     */
    public void allocMetaIdAsync(final int type, final CallbackResult result)
                                                                             throws S2SCoreException,
                                                                             TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                AllocMetaIdCallback allocMetaIdCallback = new AllocMetaIdCallback(s2SServiceAsync,
                    result);
                // The meta type is passed through unchecked; the allocated id arrives only through
                // the callback.
                client.allocMetaId(type, allocMetaIdCallback);
            }
        }, "allocMetaIdAsync");
    }

    /**-
     * 异步心跳.
     *
     * @param sessionId 会话id.
     * @throws S2SCoreException
     * @throws TException
     */
    public void pingAsync(final String sessionId, final CallbackResult callbackResult)
                                                                                      throws S2SCoreException,
                                                                                      TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                PingCallback pingCallback = new PingCallback(s2SServiceAsync, callbackResult);
                // The session id is passed as given, with no blank check, unlike
                // resetSessionAsync.
                client.ping(sessionId, pingCallback);
            }
        }, "pingAsync");

    }

    /**
     * 将自身绑定到请求url指定服务上.
     *
     * @param info 本服务基本信息.
     * @param chk 检查内容.
     * @throws S2SCoreException
     * @throws TException
     */
    public void bindAsync(final TMeta info, final TLostCheckInfo chk, final CallbackResult result)
                                                                                                  throws S2SCoreException,
                                                                                                  TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                BindCallback bindCallback = new BindCallback(s2SServiceAsync, result);
                // Both info and chk go to the server as given; this method does not check either
                // for null.
                client.bind(info, chk, bindCallback);
            }
        }, "bindAsync");
    }

    /**
     * 向请求url指定服务发起删除key请求.
     *
     * @param srvId 服务的server_id.
     * @param ts 指定删除meta时间戳.
     * @throws S2SCoreException
     * @throws TException
     */

    public void delMetaAsync(final long srvId, final long ts, final CallbackResult result)
                                                                                          throws S2SCoreException,
                                                                                          TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {
            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                DelMetaCallback delMetaCallback = new DelMetaCallback(s2SServiceAsync, result);
                // The outcome of the delete is known only when DelMetaCallback hands it to result.
                client.delMeta(srvId, ts, delMetaCallback);
            }
        }, "delMetaAsync");
    }

    /**-
     * 连接失败后重连
     *
     * @param username 用户名.
     * @param passwd 密码.
     * @param sessionId 会话id.
     * @param version 版本信息.
     * @throws S2SCoreException
     * @throws TException
     */
    public void reconnectAsync(final String username, final String passwd,
                               final String sessionId, final String version,
                               final CallbackResult result) throws S2SCoreException, TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                ReConnectCallback reConnectCallback = new ReConnectCallback(s2SServiceAsync, result);
                // Here the caller supplies the credentials, session id and version, while
                // resetSessionAsync reads them from s2SVariable.
                client.reconnect(username, passwd, sessionId, version, reConnectCallback);
            }
        }, "reconnectAsync");
    }

    /**
     * 拉全量前调用,开始拉取全量.
     * <p>
     * <b>参数:</b> <br/>
     * condition SQL操作符.
     *
     * @throws S2SCoreException
     * @throws TException
     */
    public void snapBeginAsync(final String condition, final int limit, final boolean bSub,
                               final CallbackResult result) throws S2SCoreException, TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                SnapBeginCallback snapBeginCallback = new SnapBeginCallback(s2SServiceAsync, result);
                // The log label for this call is snapBegin, not the method name, so failures are
                // logged under that label.
                client.snapBegin(condition, limit, bSub, snapBeginCallback);
            }
        }, "snapBegin");
    }

    /**
     * 拉全量, 获取下一条数据.
     *
     * @throws S2SCoreException
     * @throws TException
     */
    public void snapNextAsync(final CallbackResult result) throws S2SCoreException, TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                SnapNextCallback callback = new SnapNextCallback(s2SServiceAsync, result);
                // Takes nothing but the callback; the method comments name snapBeginAsync as the
                // call that starts the full pull.
                client.snapNext(callback);
            }
        }, "snapNext");
    }

    /**
     * 同步增量meta.
     *
     * @param lastLsn 上次commit的lsn.
     * @param condition SQL操作符
     * @throws S2SCoreException
     * @throws TException
     */
    public void syncLogAsync(final List<TLsn> lastLsn, final String condition, final boolean bSub,
                             final CallbackResult result) throws S2SCoreException, TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                SyncLogCallback syncLogCallback = new SyncLogCallback(s2SServiceAsync, result);
                // lastLsn is passed through as given; this method neither copies nor checks the
                // list.
                client.syncLog(lastLsn, condition, bSub, syncLogCallback);
            }
        }, "syncLogAsync");
    }

    /**-
     * 重置session并且重连
     *
     * @throws S2SCoreException
     * @throws TException
     */
    public void resetSessionAsync(final CallbackResult result) throws S2SCoreException, TException {
        this.asyncProcess(new S2SCoreAsyncProcessor() {

            @Override
            public void asyncProcess(SessionService.AsyncClient client) throws TException {
                // Without a session id connect anew, otherwise reconnect with the existing one.
                String sessionId = s2SServiceAsync.s2SVariable.getSessionId();
                String secret = s2SServiceAsync.s2SVariable.getAccessKey();
                // The access key is sent as the password and the tMeta name as the user name. A
                // null tMeta throws NullPointerException here, which asyncProcess wraps as
                // S2SCoreException.
                String s2sName = s2SServiceAsync.s2SVariable.gettMeta().getName();
                log.info(s2SServiceAsync.s2SVariable + "resetSession,connect s2sServiceName: {},sessionId:{}", s2sName, sessionId);
                // isBlank treats a null, empty or whitespace-only session id the same way, so any
                // of them leads to a fresh connect.
                if (StringUtils.isBlank(sessionId)) {
                    ConnectCallback callback = new ConnectCallback(s2SServiceAsync, result);
                    // The version string is fixed here, while connectAsync and reconnectAsync take
                    // it from the caller.
                    client.connect(s2sName, secret, "2.3.0", callback);
                } else {
                    ReConnectCallback reConnectCallback = new ReConnectCallback(s2SServiceAsync,
                        result);
                    client.reconnect(s2sName, secret, sessionId,
                        "2.3.0", reConnectCallback);
                }
            }
        }, "resetSessionAsync");
    }

    /**
     * Closes the client first; if that throws IOException, the manager is never stopped.
     */
    public void stopCheckingAndCloseTransport() throws IOException {
        this.client.stopCheckingAndCloseTransport();
        this.clientManager.stop();
    }

    /**
     * Closes only the client's transport and does not stop the async client manager.
     */
    public void closeTransport() {
        this.client.closeTransport();
    }

    public S2SEnvBuilder getS2SEnvBuilder() {
        return s2SEnvBuilder;
    }
}
