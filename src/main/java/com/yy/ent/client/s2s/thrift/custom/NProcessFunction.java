/*
 * Runs one Thrift method on the server side. process reads the argument struct from the input
 * protocol, hands it to getResult, and writes either the result or a TApplicationException back
 * under the caller's seqid. Subclasses supply the empty argument struct, the call itself and
 * whether the method is oneway.
 */
package com.yy.ent.client.s2s.thrift.custom;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One method of a processor: reads its arguments, calls the iface and, unless the method is
 * oneway, writes the reply.
 */
public abstract class NProcessFunction<I, T extends TBase> {
    private static final Logger LOGGER = LoggerFactory.getLogger(NProcessFunction.class);

    private final String methodName;

    public NProcessFunction(String methodName) {
        this.methodName = methodName;
    }

    public final void process(int seqid, TProtocol iprot, TProtocol oprot, I iface) throws TException {
        T args = getEmptyArgsInstance();
        try {
            // A malformed argument struct is answered with PROTOCOL_ERROR and never reaches the
            // iface. The message end is still read first, so the input stays aligned for the next
            // message.
            args.read(iprot);
        } catch (TProtocolException e) {
            iprot.readMessageEnd();
            reply(oprot, seqid, new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage()));
            return;
        }
        iprot.readMessageEnd();
        TBase result;
        try {
            // Only a TException becomes an INTERNAL_ERROR reply; a runtime exception leaves this
            // method with no reply written.
            result = getResult(iface, args);
        } catch (TException tex) {
            LOGGER.error("Internal error processing " + methodName, tex);
            reply(oprot, seqid, new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing " + methodName));
            return;
        }
        // For a oneway method the result may be null, which causes no trouble because reply
        // returns before writing anything.
        reply(oprot, seqid, result);
    }

    /**
     * The message header has already been read by the caller.
     */
    public final void process(int seqid, TProtocol iprot, TProtocol oprot, I iface, TMessage msg) throws TException {
        process(seqid, iprot, oprot, iface);
    }

    private void reply(TProtocol oprot, int seqid, TBase result) throws TException {
        // This guard also drops the error replies above when the method is oneway.
        if (isOneway()) {
            return;
        }
        oprot.writeMessageBegin(new TMessage(methodName, TMessageType.REPLY, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        // Flushing pushes the whole framed reply out at once.
        oprot.getTransport().flush();
    }

    private void reply(TProtocol oprot, int seqid, TApplicationException x) throws TException {
        if (isOneway()) {
            return;
        }
        oprot.writeMessageBegin(new TMessage(methodName, TMessageType.EXCEPTION, seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }

    protected abstract boolean isOneway();

    public abstract TBase getResult(I iface, T args) throws TException;

    public abstract T getEmptyArgsInstance();

    public String getMethodName() {
        return methodName;
    }
}
