/*
 * Defines the lost-check service. A blocking Client sends check and waits for the reply, and a
 * Processor dispatches the single check method to an Iface. The argument and result structs are
 * built on TServiceStruct.
 */
package com.yy.ent.client.s2s.thrift.protocol;

import static com.yy.ent.client.s2s.thrift.protocol.TServiceStruct.EX;
import static com.yy.ent.client.s2s.thrift.protocol.TServiceStruct.field;

import java.util.Collections;

import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

/**
 * The service each client serves for the meta server: is this session's meta still bound?
 */
public class S2SLostCheck {

  public interface Iface {

    public int check(String sessionId, long svcId, long timeStamp) throws ErrnoException, TException;
  }

  public static class Client extends TServiceClient implements Iface {

    public Client(TProtocol prot) {
      super(prot, prot);
    }

    public int check(String sessionId, long svcId, long timeStamp) throws ErrnoException, TException {
      // sendBase and receiveBase run in the caller's thread and block until the reply arrives.
      sendBase("check", new check_args().with(sessionId, svcId, timeStamp));
      check_result result = new check_result();
      receiveBase(result, "check");
      // A success value wins. Otherwise a declared ErrnoException is rethrown, and a reply with
      // neither gives MISSING_RESULT.
      if (result.get(0) != null) {
        return (Integer)result.get(0);
      }
      if (result.get(1) != null) {
        throw (ErrnoException)result.get(1);
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "check failed: unknown result");
    }
  }

  public static class Processor<I extends Iface> extends TBaseProcessor<I> {

    public Processor(I iface) {
      // The map holds only check, so this processor does not know any other method name.
      super(iface, Collections.<String, ProcessFunction<I, ? extends TBase>>singletonMap("check", new check<I>()));
    }

    /**
     * Built on Thrift's own ProcessFunction rather than on NProcessFunction.
     */
    private static class check<I extends Iface> extends ProcessFunction<I, check_args> {
      check() {
        super("check");
      }

      public check_args getEmptyArgsInstance() {
        return new check_args();
      }

      protected boolean isOneway() {
        return false;
      }

      public check_result getResult(I iface, check_args args) throws TException {
        try {
          return new check_result().with(iface.check((String)args.get(0), (Long)args.get(1), (Long)args.get(2)));
        } catch (ErrnoException ex) {
          return new check_result().with(null, ex);
        }
      }
    }
  }

  public static class check_args extends TServiceStruct<check_args> {
    public check_args() {
      super("check_args", field(TType.STRING, 1, "sessionId"), field(TType.I64, 2, "svcId"), field(TType.I64, 3, "timeStamp"));
    }
  }

  public static class check_result extends TServiceStruct<check_result> {
    public check_result() {
      // Success uses id 0, the usual id for a method's return value, alongside the shared EX
      // field.
      super("check_result", field(TType.I32, 0, "success"), EX);
    }
  }
}
