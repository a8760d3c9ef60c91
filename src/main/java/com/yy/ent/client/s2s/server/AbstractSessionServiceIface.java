/*
 * Implements every SessionService Thrift call with a fixed result and no use of its arguments:
 * connect returns a constant string, the int and long calls return 0, the calls returning objects
 * or lists return null, and onUpdate does nothing. It holds no state, so any number of calls in
 * any order give the same results.
 */
package com.yy.ent.client.s2s.server;

import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.SnapResult;
import com.yy.ent.client.s2s.thrift.protocol.TLog;
import com.yy.ent.client.s2s.thrift.protocol.TLostCheckInfo;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TException;

public class AbstractSessionServiceIface implements SessionService.Iface{

	private static Logger log = LoggerFactory.getLogger(AbstractSessionServiceIface.class);
	
	public AbstractSessionServiceIface(){

		
	}
	
	@Override
	public String connect(String username, String passwd, String version)
			throws ErrnoException, TException {
		// The same string comes back for any username, password and version.
		return "12333333";
	}

	@Override
	public int reconnect(String username, String passwd, String sessionId,
			String version) throws ErrnoException, TException {
	    return 0;
	}

	@Override
	public long allocMetaId(int type) throws ErrnoException, TException {
		return 0;
	}


	@Override
	public TMeta bind(TMeta info, TLostCheckInfo chk) throws ErrnoException,
			TException {
		// Callers get null rather than a bound meta, whatever info and check data they pass.
		return null;

	}
	@Override
	public int delMeta(long srvId, long timestamp) throws ErrnoException,
			TException {
		return 0;
	}

	@Override
	public SnapResult snapBegin(String condition, int limit, boolean bSub)
			throws ErrnoException, TException {
		return null;

	}

	@Override
	public SnapResult snapNext() throws ErrnoException, TException {
		return null;

	}

	@Override
	public List<TLog> syncLog(List<TLsn> lastLsn, String condition, boolean bSub)
			throws ErrnoException, TException {
			
	    return null;
	}

	@Override
	public List<TLsn> ping(String sessiondId) throws ErrnoException,
			TException {
	    return null;
	}

	@Override
	public void onUpdate(List<TLog> logs, List<TLsn> lsns) throws TException{
		
	}

	/**
	 * Takes a handler of this type plus Thrift input and output protocols and a message, and does
	 * nothing with any of them.
	 */
	public void process(
			com.yy.ent.client.s2s.server.AbstractSessionServiceIface messageHandler,
			org.apache.thrift.protocol.TProtocol in,
			org.apache.thrift.protocol.TProtocol out, org.apache.thrift.protocol.TMessage msg)
			throws Exception {
		
	}


}
