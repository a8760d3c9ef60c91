/*
 * Dispatches an incoming Thrift call to the NProcessFunction registered under its method name,
 * passing the sequence id, the protocols and the shared iface. Names with no entry get their
 * arguments skipped and a TApplicationException UNKNOWN_METHOD reply.
 */
package com.yy.ent.client.s2s.thrift.custom;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public class NTBaseProcessor<I> implements TProcessor {

	private static Logger log = LoggerFactory.getLogger(NTBaseProcessor.class);
	private final I iface;
	private final Map<String, NProcessFunction<I, ? extends TBase>> processMap;

	protected NTBaseProcessor(
			I iface,
			Map<String, NProcessFunction<I, ? extends TBase>> processFunctionMap) {
		this.iface = iface;
		this.processMap = processFunctionMap;
	}

	/**
	 * The view is read-only but backed by processMap, so later changes to the map show through.
	 */
	public Map<String, NProcessFunction<I, ? extends TBase>> getProcessMapView() {
		return Collections.unmodifiableMap(processMap);
	}

	public boolean process(TProtocol in, TProtocol out) throws TException {
		try {

			// This overload reads the message header itself; every path that does not throw
			// returns true.
			TMessage msg = in.readMessageBegin();
			NProcessFunction fn = processMap.get(msg.name);
			if (fn == null) {
				doProcess(fn, in, out, msg);
				return true;
			} else {
				fn.process(msg.seqid, in, out, iface);
				return true;
			}
		} catch (TProtocolException e) {
			// A BAD_VERSION header is logged and reported as handled, with no reply written; other
			// protocol errors propagate.
			if (e.getType() == TProtocolException.BAD_VERSION) {
				log.warn("",e);
				return true;
			} else {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * For callers that have already read the header; the message is passed on to the function as
	 * well.
	 */
	public boolean process(TProtocol in, TProtocol out, TMessage msg)
			throws TException {
		NProcessFunction fn = processMap.get(msg.name);
		if (fn == null) {
			doProcess(fn, in, out, msg);
			return true;
		} else {
			fn.process(msg.seqid, in, out, iface, msg);
			return true;
		}
	}

	private void doProcess(NProcessFunction fn, TProtocol in, TProtocol out,
			TMessage msg) throws TException {
		
		// skip the arguments of the unknown method
		TProtocolUtil.skip(in, TType.STRUCT);
		// Skipping the whole argument struct and ending the message keeps the input positioned at
		// the next message.
		in.readMessageEnd();
		
		// answer with an unknown-method exception
		TApplicationException x = new TApplicationException(
				TApplicationException.UNKNOWN_METHOD, "Invalid method name: '"
						+ msg.name + "'");
		// Reusing the request's seqid lets the caller match the exception to its call; the flush
		// sends it at once.
		out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION,
				msg.seqid));
		x.write(out);
		out.writeMessageEnd();
		out.getTransport().flush();
	}

}
