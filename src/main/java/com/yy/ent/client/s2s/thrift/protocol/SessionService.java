/*
 * Defines the meta server's session protocol on top of TServiceStruct, with one args struct and
 * one result struct per method. A Processor maps method names to Function objects that call an
 * Iface. An AsyncClient writes each request frame and later parses the reply frame with a
 * throwaway Client. Client's send_onUpdate writes the oneway push. Requests always carry seqid 0,
 * which is the seqid the throwaway reply Client expects.
 */
package com.yy.ent.client.s2s.thrift.protocol;

import static com.yy.ent.client.s2s.thrift.protocol.TServiceStruct.EX;
import static com.yy.ent.client.s2s.thrift.protocol.TServiceStruct.field;

import com.yy.ent.client.s2s.thrift.custom.NProcessFunction;
import com.yy.ent.client.s2s.thrift.custom.NTAsyncClient;
import com.yy.ent.client.s2s.thrift.custom.NTAsyncClientManager;
import com.yy.ent.client.s2s.thrift.custom.NTAsyncMethodCall;
import com.yy.ent.client.s2s.thrift.custom.NTBaseProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.apache.thrift.transport.TNonblockingTransport;

/**
 * The session service of the meta server. The client calls it through AsyncClient and reads the
 * replies with Client; the server pushes onUpdate (a oneway message) down the same connection.
 */
public class SessionService {

  /**
   * Every method except onUpdate returns a value or throws ErrnoException; onUpdate has no result
   * struct and is served oneway.
   */
  public interface Iface {

    public String connect(String username, String passwd, String version) throws ErrnoException, TException;

    public int reconnect(String username, String passwd, String sessionId, String version) throws ErrnoException, TException;

    public long allocMetaId(int type) throws ErrnoException, TException;

    public TMeta bind(TMeta info, TLostCheckInfo chk) throws ErrnoException, TException;

    public int delMeta(long srvId, long timestamp) throws ErrnoException, TException;

    public SnapResult snapBegin(String condition, int limit, boolean bSub) throws ErrnoException, TException;

    public SnapResult snapNext() throws ErrnoException, TException;

    public List<TLog> syncLog(List<TLsn> lastLsn, String condition, boolean bSub) throws ErrnoException, TException;

    public List<TLsn> ping(String sessiondId) throws ErrnoException, TException;

    public void onUpdate(List<TLog> logs, List<TLsn> lsns) throws TException;
  }

  /**
   * Reads the replies to the calls made through AsyncClient, and sends the server's pushes.
   */
  public static class Client extends TServiceClient {

    /**
     * Uses one protocol for both directions.
     */
    public Client(TProtocol prot) {
      super(prot, prot);
    }

    /**
     * Separate protocols let replies be read from one transport and pushes be written to another.
     */
    public Client(TProtocol iprot, TProtocol oprot) {
      super(iprot, oprot);
    }

    /**
     * Each recv_ method reads one reply message into its result struct and returns the success
     * value. The result struct must match the method, because its field types decide how the reply
     * is parsed.
     */
    public String recv_connect() throws ErrnoException, TException {
      return (String)receive(new connect_result(), "connect");
    }

    public int recv_reconnect() throws ErrnoException, TException {
      // A reply with neither success nor exception makes receive throw before this cast runs, so
      // the unboxing never sees null.
      return (Integer)receive(new reconnect_result(), "reconnect");
    }

    public long recv_allocMetaId() throws ErrnoException, TException {
      return (Long)receive(new allocMetaId_result(), "allocMetaId");
    }

    public TMeta recv_bind() throws ErrnoException, TException {
      return (TMeta)receive(new bind_result(), "bind");
    }

    public int recv_delMeta() throws ErrnoException, TException {
      return (Integer)receive(new delMeta_result(), "delMeta");
    }

    public SnapResult recv_snapBegin() throws ErrnoException, TException {
      return (SnapResult)receive(new snapBegin_result(), "snapBegin");
    }

    public SnapResult recv_snapNext() throws ErrnoException, TException {
      return (SnapResult)receive(new snapNext_result(), "snapNext");
    }

    @SuppressWarnings("unchecked")
    public List<TLog> recv_syncLog() throws ErrnoException, TException {
      return (List<TLog>)receive(new syncLog_result(), "syncLog");
    }

    @SuppressWarnings("unchecked")
    public List<TLsn> recv_ping() throws ErrnoException, TException {
      return (List<TLsn>)receive(new ping_result(), "ping");
    }

    /**
     * A oneway send, so nothing is read back.
     */
    public void send_onUpdate(List<TLog> logs, List<TLsn> lsns) throws TException {
      sendBaseOneway("onUpdate", new onUpdate_args().with(logs, lsns));
    }

    private Object receive(TServiceStruct<?> result, String methodName) throws TException {
      // receiveBase reads the message header, turns an EXCEPTION message into a thrown
      // TApplicationException and checks the seqid before it reads the struct.
      receiveBase(result, methodName);
      // Success is checked first, then the declared ErrnoException. A reply with neither is
      // MISSING_RESULT; a connect reply holding only a STOP field is one example.
      if (result.get(0) != null) {
        return result.get(0);
      }
      if (result.get(1) != null) {
        throw (ErrnoException)result.get(1);
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, methodName + " failed: unknown result");
    }
  }

  /**
   * Non-blocking calls. Each writes its message with seqid 0; its reply is read from the frame
   * that the connection's reader hands to the call.
   */
  public static class AsyncClient extends NTAsyncClient {

    /**
     * All calls share the manager and the transport passed here, and only one call may run at a
     * time.
     */
    public AsyncClient(TProtocolFactory protocolFactory, NTAsyncClientManager clientManager, TNonblockingTransport transport) {
      super(protocolFactory, clientManager, transport);
    }

    public void connect(String username, String passwd, String version, AsyncMethodCallback<connect_call> resultHandler) throws TException {
      // Each method builds its args struct and call object and hands them to call. call throws
      // IllegalStateException if another call is still running or the client has failed.
      call(new connect_call(new connect_args().with(username, passwd, version), resultHandler, this));
    }

    public void reconnect(String username, String passwd, String sessionId, String version, AsyncMethodCallback<reconnect_call> resultHandler) throws TException {
      call(new reconnect_call(new reconnect_args().with(username, passwd, sessionId, version), resultHandler, this));
    }

    public void allocMetaId(int type, AsyncMethodCallback<allocMetaId_call> resultHandler) throws TException {
      call(new allocMetaId_call(new allocMetaId_args().with(type), resultHandler, this));
    }

    public void bind(TMeta info, TLostCheckInfo chk, AsyncMethodCallback<bind_call> resultHandler) throws TException {
      // bind sends the meta and the lost-check details together in one request.
      call(new bind_call(new bind_args().with(info, chk), resultHandler, this));
    }

    public void delMeta(long srvId, long timestamp, AsyncMethodCallback<delMeta_call> resultHandler) throws TException {
      call(new delMeta_call(new delMeta_args().with(srvId, timestamp), resultHandler, this));
    }

    public void snapBegin(String condition, int limit, boolean bSub, AsyncMethodCallback<snapBegin_call> resultHandler) throws TException {
      call(new snapBegin_call(new snapBegin_args().with(condition, limit, bSub), resultHandler, this));
    }

    public void snapNext(AsyncMethodCallback<snapNext_call> resultHandler) throws TException {
      // snapNext sends an empty argument struct.
      call(new snapNext_call(new snapNext_args(), resultHandler, this));
    }

    public void syncLog(List<TLsn> lastLsn, String condition, boolean bSub, AsyncMethodCallback<syncLog_call> resultHandler) throws TException {
      call(new syncLog_call(new syncLog_args().with(lastLsn, condition, bSub), resultHandler, this));
    }

    /**
     * A ping completes as soon as it is written; its reply is recognised by name when it is read.
     */
    public void ping(String sessiondId, AsyncMethodCallback<ping_call> resultHandler) throws TException {
      // Because it completes on write, ping frees the client for the next call before any reply
      // arrives.
      call(new ping_call(new ping_args().with(sessiondId), resultHandler, this));
    }

    private abstract static class ServiceCall<T> extends NTAsyncMethodCall<T> {
      /**
       * The filled argument struct; its name also yields the method name written in the header.
       */
      private final TServiceStruct<?> args;

      ServiceCall(TServiceStruct<?> args, AsyncMethodCallback<T> resultHandler, AsyncClient client, boolean isOneway) {
        // Shares the owning client's transport and protocol factory, and gets its timeout through
        // the superclass.
        super(client, client.getProtocolFactory(), client.___transport, resultHandler, isOneway);
        this.args = args;
      }

      protected void write_args(TProtocol prot) throws TException {
        // The method name is the struct name without _args, so snapBegin_args is sent as
        // snapBegin; the seqid is always 0.
        prot.writeMessageBegin(new TMessage(args.name().replace("_args", ""), TMessageType.CALL, 0));
        args.write(prot);
        prot.writeMessageEnd();
      }

      /** A fresh client (seqid 0) over the reply frame. */
      Client reply() {
        // Before RESPONSE_READ there is no reply frame, only the request being written, so parsing
        // is refused.
        if (getState() != State.RESPONSE_READ) {
          throw new IllegalStateException("Method call not finished!");
        }
        // A new Client starts at seqid 0, matching the 0 that every request writes, so the seqid
        // check in receiveBase passes. The whole backing array of the reply frame is parsed from
        // its start.
        return new Client(new TBinaryProtocol(new TMemoryInputTransport(getFrameBuffer().array())));
      }
    }

    public static class connect_call extends ServiceCall<connect_call> {
      connect_call(connect_args args, AsyncMethodCallback<connect_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      /**
       * Works only after completion. Each call parses the stored frame again and may throw the
       * server's ErrnoException.
       */
      public String getResult() throws ErrnoException, TException {
        return reply().recv_connect();
      }
    }

    public static class reconnect_call extends ServiceCall<reconnect_call> {
      reconnect_call(reconnect_args args, AsyncMethodCallback<reconnect_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      public int getResult() throws ErrnoException, TException {
        return reply().recv_reconnect();
      }
    }

    public static class allocMetaId_call extends ServiceCall<allocMetaId_call> {
      allocMetaId_call(allocMetaId_args args, AsyncMethodCallback<allocMetaId_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      public long getResult() throws ErrnoException, TException {
        return reply().recv_allocMetaId();
      }
    }

    public static class bind_call extends ServiceCall<bind_call> {
      bind_call(bind_args args, AsyncMethodCallback<bind_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      public TMeta getResult() throws ErrnoException, TException {
        return reply().recv_bind();
      }
    }

    public static class delMeta_call extends ServiceCall<delMeta_call> {
      delMeta_call(delMeta_args args, AsyncMethodCallback<delMeta_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      public int getResult() throws ErrnoException, TException {
        return reply().recv_delMeta();
      }
    }

    public static class snapBegin_call extends ServiceCall<snapBegin_call> {
      snapBegin_call(snapBegin_args args, AsyncMethodCallback<snapBegin_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      public SnapResult getResult() throws ErrnoException, TException {
        return reply().recv_snapBegin();
      }
    }

    public static class snapNext_call extends ServiceCall<snapNext_call> {
      snapNext_call(snapNext_args args, AsyncMethodCallback<snapNext_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      public SnapResult getResult() throws ErrnoException, TException {
        return reply().recv_snapNext();
      }
    }

    public static class syncLog_call extends ServiceCall<syncLog_call> {
      syncLog_call(syncLog_args args, AsyncMethodCallback<syncLog_call> resultHandler, AsyncClient client) {
        super(args, resultHandler, client, false);
      }

      public List<TLog> getResult() throws ErrnoException, TException {
        return reply().recv_syncLog();
      }
    }

    public static class ping_call extends ServiceCall<ping_call> {
      ping_call(ping_args args, AsyncMethodCallback<ping_call> resultHandler, AsyncClient client) {
        // The true flag makes the call finish as soon as it is written. It has no getResult
        // because no reply is parsed through it.
        super(args, resultHandler, client, true);
      }
    }
  }

  public static class Processor<I extends Iface> extends NTBaseProcessor<I> {

    public Processor(I iface) {
      // The map is built once per Processor and shared by every request it serves.
      super(iface, getProcessMap());
    }

    /**
     * One entry per Iface method, keyed by the name that a message header carries.
     */
    private static <I extends Iface> Map<String, NProcessFunction<I, ? extends TBase>> getProcessMap() {
      Map<String, NProcessFunction<I, ? extends TBase>> processMap = new HashMap<String, NProcessFunction<I, ? extends TBase>>();
      processMap.put("connect", new Function<I, connect_args>("connect", connect_args::new, connect_result::new) {
        Object call(I iface, connect_args args) throws TException {
          // Arguments are taken by position and cast to the types of the args struct, so the index
          // order must match the field order in the struct's constructor.
          return iface.connect((String)args.get(0), (String)args.get(1), (String)args.get(2));
        }
      });
      processMap.put("reconnect", new Function<I, reconnect_args>("reconnect", reconnect_args::new, reconnect_result::new) {
        Object call(I iface, reconnect_args args) throws TException {
          return iface.reconnect((String)args.get(0), (String)args.get(1), (String)args.get(2), (String)args.get(3));
        }
      });
      processMap.put("allocMetaId", new Function<I, allocMetaId_args>("allocMetaId", allocMetaId_args::new, allocMetaId_result::new) {
        Object call(I iface, allocMetaId_args args) throws TException {
          // Unboxed to an int for the iface; the struct declares this field as I32.
          return iface.allocMetaId((Integer)args.get(0));
        }
      });
      processMap.put("bind", new Function<I, bind_args>("bind", bind_args::new, bind_result::new) {
        Object call(I iface, bind_args args) throws TException {
          return iface.bind((TMeta)args.get(0), (TLostCheckInfo)args.get(1));
        }
      });
      processMap.put("delMeta", new Function<I, delMeta_args>("delMeta", delMeta_args::new, delMeta_result::new) {
        Object call(I iface, delMeta_args args) throws TException {
          // Both longs are unboxed; delMeta_args declares srvId and timestamp as I64.
          return iface.delMeta((Long)args.get(0), (Long)args.get(1));
        }
      });
      processMap.put("snapBegin", new Function<I, snapBegin_args>("snapBegin", snapBegin_args::new, snapBegin_result::new) {
        Object call(I iface, snapBegin_args args) throws TException {
          // limit and bSub are unboxed, matching the I32 and BOOL fields of snapBegin_args.
          return iface.snapBegin((String)args.get(0), (Integer)args.get(1), (Boolean)args.get(2));
        }
      });
      processMap.put("snapNext", new Function<I, snapNext_args>("snapNext", snapNext_args::new, snapNext_result::new) {
        Object call(I iface, snapNext_args args) throws TException {
          return iface.snapNext();
        }
      });
      processMap.put("syncLog", new Function<I, syncLog_args>("syncLog", syncLog_args::new, syncLog_result::new) {
        @SuppressWarnings("unchecked")
        Object call(I iface, syncLog_args args) throws TException {
          // The list comes untyped from the struct, hence the unchecked cast to List<TLsn>.
          return iface.syncLog((List<TLsn>)args.get(0), (String)args.get(1), (Boolean)args.get(2));
        }
      });
      processMap.put("ping", new Function<I, ping_args>("ping", ping_args::new, ping_result::new) {
        Object call(I iface, ping_args args) throws TException {
          return iface.ping((String)args.get(0));
        }
      });
      // A null result supplier marks onUpdate as oneway, so no reply is written for it.
      processMap.put("onUpdate", new Function<I, onUpdate_args>("onUpdate", onUpdate_args::new, null) {
        @SuppressWarnings("unchecked")
        Object call(I iface, onUpdate_args args) throws TException {
          iface.onUpdate((List<TLog>)args.get(0), (List<TLsn>)args.get(1));
          // Returning null is enough, because a oneway function's result is never written.
          return null;
        }
      });
      return processMap;
    }

    /**
     * Calls the iface with the read arguments; its value is the result's success field, an
     * ErrnoException its ex field. A method without a result is oneway.
     */
    private abstract static class Function<I, T extends TServiceStruct<T>> extends NProcessFunction<I, T> {
      private final java.util.function.Supplier<T> args;
      /**
       * Null for a oneway method; otherwise it makes a fresh result struct for each request.
       */
      private final java.util.function.Supplier<? extends TServiceStruct<?>> result;

      Function(String methodName, java.util.function.Supplier<T> args, java.util.function.Supplier<? extends TServiceStruct<?>> result) {
        super(methodName);
        this.args = args;
        this.result = result;
      }

      abstract Object call(I iface, T args) throws TException;

      protected boolean isOneway() {
        return result == null;
      }

      public T getEmptyArgsInstance() {
        // A fresh args struct for each request, so nothing read earlier carries into the next
        // call.
        return args.get();
      }

      public TBase getResult(I iface, T args) throws TException {
        try {
          Object success = call(iface, args);
          // The iface's return value becomes the success field. A oneway method yields null, which
          // NProcessFunction never writes.
          return isOneway() ? null : result.get().with(success);
        } catch (ErrnoException ex) {
          // A declared ErrnoException goes back in the result with no success value. Any other
          // TException reaches NProcessFunction and becomes an INTERNAL_ERROR reply.
          return result.get().with(null, ex);
        }
      }
    }
  }

  public static class connect_args extends TServiceStruct<connect_args> {
    public connect_args() {
      // Argument field ids start at 1 in declaration order. With the binary protocol only ids and
      // types go on the wire, so these must agree with the server's.
      super("connect_args", field(TType.STRING, 1, "username"), field(TType.STRING, 2, "passwd"), field(TType.STRING, 3, "version"));
    }
  }

  public static class connect_result extends TServiceStruct<connect_result> {
    public connect_result() {
      // Every result struct puts the return value at id 0 and shares EX for the declared
      // exception.
      super("connect_result", field(TType.STRING, 0, "success"), EX);
    }
  }

  public static class reconnect_args extends TServiceStruct<reconnect_args> {
    public reconnect_args() {
      super("reconnect_args", field(TType.STRING, 1, "username"), field(TType.STRING, 2, "passwd"),
          field(TType.STRING, 3, "sessionId"), field(TType.STRING, 4, "version"));
    }
  }

  public static class reconnect_result extends TServiceStruct<reconnect_result> {
    public reconnect_result() {
      super("reconnect_result", field(TType.I32, 0, "success"), EX);
    }
  }

  public static class allocMetaId_args extends TServiceStruct<allocMetaId_args> {
    public allocMetaId_args() {
      super("allocMetaId_args", field(TType.I32, 1, "type"));
    }
  }

  public static class allocMetaId_result extends TServiceStruct<allocMetaId_result> {
    public allocMetaId_result() {
      super("allocMetaId_result", field(TType.I64, 0, "success"), EX);
    }
  }

  public static class bind_args extends TServiceStruct<bind_args> {
    public bind_args() {
      // Struct fields carry a factory so that a nested TMeta or TLostCheckInfo can be created
      // while reading.
      super("bind_args", field(TType.STRUCT, 1, "info", TMeta::new), field(TType.STRUCT, 2, "chk", TLostCheckInfo::new));
    }
  }

  public static class bind_result extends TServiceStruct<bind_result> {
    public bind_result() {
      // bind returns a whole TMeta, parsed through the TMeta factory.
      super("bind_result", field(TType.STRUCT, 0, "success", TMeta::new), EX);
    }
  }

  public static class delMeta_args extends TServiceStruct<delMeta_args> {
    public delMeta_args() {
      super("delMeta_args", field(TType.I64, 1, "srvId"), field(TType.I64, 2, "timestamp"));
    }
  }

  public static class delMeta_result extends TServiceStruct<delMeta_result> {
    public delMeta_result() {
      super("delMeta_result", field(TType.I32, 0, "success"), EX);
    }
  }

  public static class snapBegin_args extends TServiceStruct<snapBegin_args> {
    public snapBegin_args() {
      super("snapBegin_args", field(TType.STRING, 1, "condition"), field(TType.I32, 2, "limit"), field(TType.BOOL, 3, "bSub"));
    }
  }

  public static class snapBegin_result extends TServiceStruct<snapBegin_result> {
    public snapBegin_result() {
      super("snapBegin_result", field(TType.STRUCT, 0, "success", SnapResult::new), EX);
    }
  }

  public static class snapNext_args extends TServiceStruct<snapNext_args> {
    public snapNext_args() {
      // No fields, so only the message header and an empty struct are sent.
      super("snapNext_args");
    }
  }

  public static class snapNext_result extends TServiceStruct<snapNext_result> {
    public snapNext_result() {
      super("snapNext_result", field(TType.STRUCT, 0, "success", SnapResult::new), EX);
    }
  }

  public static class syncLog_args extends TServiceStruct<syncLog_args> {
    public syncLog_args() {
      // A list field carries the factory for its element type, here TLsn.
      super("syncLog_args", field(TType.LIST, 1, "lastLsn", TLsn::new), field(TType.STRING, 2, "condition"), field(TType.BOOL, 3, "bSub"));
    }
  }

  public static class syncLog_result extends TServiceStruct<syncLog_result> {
    public syncLog_result() {
      super("syncLog_result", field(TType.LIST, 0, "success", TLog::new), EX);
    }
  }

  public static class ping_args extends TServiceStruct<ping_args> {
    public ping_args() {
      // The field is named sessiondId, as spelled in the Iface; only id 1 and its type reach the
      // binary wire.
      super("ping_args", field(TType.STRING, 1, "sessiondId"));
    }
  }

  public static class ping_result extends TServiceStruct<ping_result> {
    public ping_result() {
      // A ping reply carries a list of TLsn and is read when the reader recognises the ping reply
      // by its name.
      super("ping_result", field(TType.LIST, 0, "success", TLsn::new), EX);
    }
  }

  public static class onUpdate_args extends TServiceStruct<onUpdate_args> {
    public onUpdate_args() {
      // Has no matching result struct, since onUpdate is oneway.
      super("onUpdate_args", field(TType.LIST, 1, "logs", TLog::new), field(TType.LIST, 2, "lsns", TLsn::new));
    }
  }
}
