/*
 * Keeps this client's view of peer nodes on a metadata service in step with the server, and
 * registers the client's own entry there. Snapshots (doSnapWithResult, then doFinalSnap or
 * doSimpleSnap) and incremental log batches (onUpdate, then parseSvcSubDLog, log2meta and
 * parseMeta) both update one shared S2SVariable. In it, subMetaMap holds live peers, diedMetaMap
 * holds dead ones, newestMetaMap collects copied changes before notifyApp is called, and lastLsns
 * holds per-node log positions used to resume through syncLog. Own registration (doSetMine,
 * doBind, doDelMine) and snapshot paging block on a CallbackResult from the async template.
 * resetAll rebuilds the connection under a lock, then re-initializes, resumes or resubscribes, and
 * rebinds.
 */
package com.yy.ent.client.s2s.service.template;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SEnvEnum;
import com.yy.ent.client.s2s.constants.S2SMetaStatus;
import com.yy.ent.client.s2s.constants.S2SSessionStatus;
import com.yy.ent.client.s2s.core.exception.DnsException;
import com.yy.ent.client.s2s.core.exception.ResetAllException;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.core.template.S2SCoreAsyncTemplate;
import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.model.S2SVariable;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.server.AbstractSessionServiceIface;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.service.S2SServiceMgr;
import com.yy.ent.client.s2s.thrift.callback.CallbackResult;
import com.yy.ent.client.s2s.thrift.client.factory.ThriftServerInfo;
import com.yy.ent.client.s2s.thrift.protocol.SnapResult;
import com.yy.ent.client.s2s.thrift.protocol.TLog;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;
import com.yy.ent.client.s2s.utilites.codec.CodecPair;

import de.undercouch.bson4jackson.BsonFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TException;

public abstract class AbstractS2SServiceTemplate extends AbstractSessionServiceIface{
	private static Logger log = LoggerFactory.getLogger(AbstractS2SServiceTemplate.class);
	
    public Thread jobThread;	

	/**
	 * Session state that nearly all methods read and change; it must be assigned before any of
	 * them run.
	 */
	public S2SVariable s2SVariable; 

	/**
	 * Each call through it gets a fresh CallbackResult, and waitForResult then turns the async
	 * call into a blocking one.
	 */
	public S2SCoreAsyncTemplate s2SCoreAsyncTemplate;
	
	/**
	 * Lets only one resetAll run at a time; it is released in resetAll's finally block.
	 */
	public Lock resetAllLock = new ReentrantLock();

	public abstract int setMine(byte[] val, boolean lock) throws S2SCoreException;
	
	public abstract void notifyApp();
	
	public abstract int delMine();
	
	public abstract int setMine(S2SCoreEntData s2SCoreEntData, boolean lock) throws S2SCoreException;
	
	/**
	 * Builds the copy stored in newestMetaMap, so later changes to the stored entry do not reach
	 * it. The data array reference is shared, not cloned. isDel is not copied; status carries it
	 * instead: a deleted entry gets DIED and any other gets OK.
	 */
	public TMeta copyS2sMeta(TMeta mi){
		TMeta temp = new TMeta();
		temp.serverId = mi.serverId;
		temp.type = mi.type;
		temp.name = mi.name;
		temp.groupId = mi.groupId;
		temp.data = mi.data;
		temp.timestamp = mi.timestamp;
		if(mi.isDel){
			temp.status = S2SMetaStatus.S2SMETA_DIED_C.getInt();
		}else{
			temp.status = S2SMetaStatus.S2SMETA_OK_C.getInt();
		}
		return temp;
	}

	/**
	 * Merges a further snapshot page without treating absent nodes as dead. Equal timestamps are
	 * handled differently by state. A live entry at ts 10 with a snapshot entry at ts 10 is stored
	 * but not reported. A dead entry at ts 20 with a snapshot entry at ts 20 is skipped, while ts
	 * 21 revives it.
	 */
	public void doSimpleSnap(List<TMeta> mDatas) {
		Map<Long, TMeta> oldSubs =  s2SVariable.getSubMetaMap();
		Map<Long, TMeta> updates = Maps.newHashMap();
		for(TMeta tMeta:mDatas){
			long serverId = tMeta.getServerId();
			//snap 更新过程中，自己不接受更新，因为有set diedMeta，这样自己永远收不到自己的set通知
			if(s2SVariable.gettMeta().getServerId() == tMeta.getServerId()){
				if(S2SConstants.isDebug){
					log.info(s2SVariable + "doSimpleSnap,mine ignore!!!");
				}
				continue;
			}
			//在存活列表中
			TMeta oldTMeta = oldSubs.get(serverId);
			if(null != oldTMeta){
				//时间戳新，则更新
				if(tMeta.getTimestamp()>oldTMeta.getTimestamp()){
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "doSimpleSnap,update meta: {}",tMeta);
					}
					//copy 一份给UI用
					TMeta newMeta = copyS2sMeta(tMeta);
					updates.put(serverId, newMeta);
				}
			}else{
				//在死亡列表中,后面死亡列表会自己移除
				TMeta dieMeta = s2SVariable.getDiedMetaMap().get(serverId);
				if(null != dieMeta){
					//小于等于就不更新，相反时间戳越大，一定是后面新上线的元数据，所以更新
					if(tMeta.getTimestamp()<=dieMeta.getTimestamp()){
						if(S2SConstants.isDebug){
							log.info(s2SVariable + "doSimpleSnap,timeStamp outdated,dieMeta: {},new Meta: {}", dieMeta, tMeta);
						}
						continue;
					}
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "doSimpleSnap,recovery dieMeta: {},new Meta: {}",dieMeta,tMeta);
					}
					//时间戳更新，从死亡队列中删除
					s2SVariable.getDiedMetaMap().remove(serverId);
				}else{
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "doSimpleSnap,new meta: {}",tMeta);
					}
				}
				//copy 一份给UI用
				TMeta newMeta = copyS2sMeta(tMeta);
				updates.put(serverId,newMeta);
			}
			// Stores the snapshot object itself, not a copy. A live entry is replaced even when
			// its timestamp is not newer.
			s2SVariable.getSubMetaMap().put(serverId,tMeta);
		}
		// Changes become visible to the application only after the whole page is processed.
		s2SVariable.getNewestMetaMap().putAll(updates);
	}
	
	/**
	 * A null argument does nothing. Otherwise the own entry is un-deleted, toBind is raised and
	 * the data is stored before any server call. Errors in the allocation branch are only logged,
	 * while those in the direct branch are wrapped in S2SCoreException.
	 */
	public  void doSetMine(S2SCoreEntData s2SCoreEntData) throws S2SCoreException{
		if(null == s2SCoreEntData){
			return;
		}
		s2SVariable.gettMeta().setIsDel(false);
		s2SVariable.toBind.compareAndSet(false, true);
		s2SVariable.setS2SCoreEntData(s2SCoreEntData);
		
		// A serverId of zero or less means none has been allocated yet, so one is requested and
		// doBind runs only if that request succeeds.
		if(s2SVariable.gettMeta().getServerId()<=0){
			//未分配到id
			log.info(s2SVariable + "doSetMine,serverId is empty,apply serverId first!!!");
			try {
				CallbackResult callbackResult = new CallbackResult();
				s2SCoreAsyncTemplate.allocMetaIdAsync(s2SVariable.gettMeta().getType(),callbackResult);
				callbackResult.waitForResult();
				if(callbackResult.isSuccess()){
					this.doBind();
				}
			}catch(Exception ex){
				log.error(s2SVariable + "doSetMine,allocMetaIdAsync timeout or error,exception: {}",ex.getMessage(),ex);
			}
		}else{
			log.info(s2SVariable + "doSetMine,serverId is valid, bind direct, serverId:{}",s2SVariable.gettMeta().getServerId());
			try{
				// The serialized data goes into the own TMeta before binding, so the bind carries
				// the current data.
				s2SVariable.gettMeta().setData(s2SCoreEntData.toByteArray());
				this.doBind();
			}catch(Exception ex){
				throw new S2SCoreException(ex);
			}
		}
	}
	
	/**
	 * Sends the own TMeta together with the manager's lost-check info and blocks until the result
	 * arrives. A timeout or error is logged and rethrown as S2SCoreException.
	 */
	public void doBind() throws S2SCoreException{
		TMeta s2SMeta = s2SVariable.gettMeta();
		log.info(s2SVariable + "bind, serverId :{}", s2SMeta.getServerId());
		try{
			CallbackResult result = new CallbackResult();
			s2SCoreAsyncTemplate.bindAsync( s2SMeta  , S2SServiceMgr.getManager().gettLostCheckInfo(),  result);
			result.waitForResult();
		}catch(Exception ex){
			log.error(s2SVariable + "doBind,timeout or error,exception: {}",ex.getMessage(),ex);
			throw new S2SCoreException(ex);
		}
	}
	
	/**
	 * Each call counts one reconnect failure, resets the ping count and marks the session off
	 * before trying anything else. Returns false if the TCP reset or re-initialization fails; in
	 * that case the ping task stays stopped and the session stays off.
	 */
	public boolean resetAll() throws Exception{
		resetAllLock.lock();
		try{
			int reconFailCount = s2SVariable.reconFailCount.incrementAndGet();
			s2SVariable.pingCount.set(0);
			log.warn(s2SVariable + "resetAll,reconFailCount: {}", reconFailCount);
			s2SVariable.setS2sStatus(S2SSessionStatus.S2S_SESSIONOFF_C);

			// The failure limit scales with the number of configured meta servers. For example, a
			// threshold of 3 with 2 servers sends the 6th failure into this branch. An empty
			// server list makes the limit zero, so every call takes it.
			List<ThriftServerInfo> config =  (List<ThriftServerInfo>) s2SCoreAsyncTemplate.getS2SEnvBuilder().getConfig(S2SEnvEnum.META_SERVER_INFO);
			if(reconFailCount>=S2SConstants.RECONN_THRESHOLD_SC*config.size()){
				// compareAndSet clears the counter only if no other increment happened in between.
				// dnsRetryCount is shared with doResetTcpConn.
				s2SVariable.reconFailCount.compareAndSet(reconFailCount,0);
				int dnsRetryCount = s2SVariable.dnsRetryCount.incrementAndGet();
				//最多不能超过5次
				if(dnsRetryCount>S2SConstants.DNSRETRY_THRESHOLD_SC){
					log.error(s2SVariable + " reconnect retry too much, RetryCount: {}", s2SVariable.dnsRetryCount);
					s2SVariable.dnsRetryCount.compareAndSet(dnsRetryCount, 0);
					this.updateSessionStatus(S2SSessionStatus.S2S_SESSIONOFF_C);
					this.notifyApp();
				}
				log.warn(s2SVariable + "resetAll,reconnect fail too much, select another ip,dnsRetryCount: {}", s2SVariable.dnsRetryCount);
			}

			// The ping task is flagged off and shut down before the connection is replaced.
			s2SVariable.isRunningPingTask.set(false);
			s2SVariable.shutdownPing();
			//进行tcp重新连接
			boolean resetTcpConn = this.doResetTcpConn();
			if(!resetTcpConn){
				return false;
			}

			try {
				doInitialize(false);
			} catch (Exception ex) {
				log.error(s2SVariable + "resetAll,doInitialize pending exception: {}",ex.getMessage(),ex);
				return false;
			}
			
			try{
				// Resumes from lastLsns only when a subscription exists and the first snapshot has
				// completed; otherwise it resubscribes from scratch. ResetAllException propagates
				// to the caller, and any other failure falls back to reSubscribe.
				if(s2SVariable.toSub.get()&&s2SVariable.snapFinished.get()){
					this.toSynclog();
				}else{
					this.reSubscribe();
				}
			}catch(ResetAllException ex){
				throw ex;
			}catch (Exception e) {
				this.reSubscribe();
			}
			// Rebinding comes after the subscription is restored. A true return means the whole
			// sequence ran.
			this.toReBind();				
			return true;
		}finally{
			resetAllLock.unlock();
		}
	}

	/**
	 * Requests the logs that follow lastLsns for the current subscribe condition and blocks until
	 * they arrive. Errors are logged and rethrown unchanged.
	 */
	public void doSyncLog() throws Exception{
		try {
			CallbackResult result = new CallbackResult();
			s2SCoreAsyncTemplate.syncLogAsync(s2SVariable.getLastLsns(), s2SVariable.getSubscribeCondition(), true, result );
			result.waitForResult();
		}catch(Exception ex){
			log.error(s2SVariable + "doSyncLog error, exception: {}", ex.getMessage(), ex);
			throw ex;
		}
	}
	
	/**
	 * Replaces lastLsns with the snapshot's positions.
	 */
	public void updateLsns(List<TLsn> tLsns){
		s2SVariable.getLastLsns().clear();
		s2SVariable.getLastLsns().addAll(tLsns);
		// startLsns is filled only while it is empty, so later snapshots leave the first recorded
		// start untouched.
		if(s2SVariable.getStartLsns().isEmpty()){
			s2SVariable.getStartLsns().clear();
			// copies, since updateLsn moves the objects in lastLsns
			for(TLsn tLsn:tLsns){
				s2SVariable.getStartLsns().add(new TLsn(tLsn));
			}
		}
		log.info(s2SVariable + "updateLsns,snapLsn: {}",tLsns);
	}

	/**
	 * Keeps one LSN per node in lastLsns. A higher value advances it; a lower value within 100 is
	 * accepted as a rollback (stored 500, incoming 450 gives 450), while a drop of 100 or more
	 * keeps the stored value and only logs. A node not yet listed is appended as a copy, so the
	 * caller may go on changing temp.
	 */
	public void updateLsn(TLsn temp,String from){
	
		for(TLsn tLsn:s2SVariable.getLastLsns()){
			if(tLsn.getNode() == temp.getNode()){
				if(temp.getLsn()>tLsn.getLsn()){
					tLsn.setLsn(temp.lsn);
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "updateLsn, tLsn: {}",tLsn);
					}
				}else if(temp.getLsn()<tLsn.getLsn()){
					log.warn(s2SVariable + "updateLsn,invalid new Lsn, node: {}, oldlsn: {}, newLsn: {}, from: {}",tLsn.getNode(),tLsn.getLsn(),temp.getLsn(),from);
					// The limit is strict, so a drop of exactly 100 (500 to 400) is logged as
					// corruption and the stored value is kept.
					if(tLsn.getLsn() - temp.getLsn() < 100){
						tLsn.setLsn(temp.lsn);						
					}else{
						log.warn(s2SVariable + "updateLsn,lsn corruption");
					}
				}
				// An equal LSN changes nothing. Only the first entry for a node is ever examined.
				return;
			}
		}
		s2SVariable.getLastLsns().add(new TLsn(temp));
		log.info(s2SVariable + "updateLsn,add lsn, node: {}, lsn: {}, from: {}", temp.getNode(), temp.getLsn(), from);
	}

	/**
	 * Entry point for incremental log batches. A null or empty batch returns at once.
	 */
	@Override
	public void onUpdate(List<TLog> logs, List<TLsn> lsns) throws TException{
		if(CollectionUtils.isEmpty(logs)){
			if(S2SConstants.isDebug){
				log.info(s2SVariable + "onUpdate,logs is empty");
			}
			return;
		}
		if(S2SConstants.isDebug){
			log.info(s2SVariable + "onUpdate,logs size:{}",logs.size());
		}

		if(CollectionUtils.isNotEmpty(logs)){
			try {
				this.parseSvcSubDLog(logs,true);
			} catch (S2SCoreException e) {
				// A parse failure is only logged. Any changes made before it remain in the maps
				// and are still notified.
				log.warn("receive data execute exception :", e);
			}
			// With nothing new for the application, the method returns here, which also skips the
			// pruning step below.
			if(MapUtils.isEmpty(s2SVariable.getNewestMetaMap())){
				log.info(s2SVariable + "onUpdate,update Dlogs are not interested, notify NULL");
				return;
			}
			//向UI推送消息
			this.notifyApp();
		}
		// Prunes the dead list once it exceeds 1000 entries. It scans at most 1000 entries of a
		// snapshot list and removes those whose timestamp is more than 7 days older than the
		// current epoch milliseconds, stopping after 100 removals. Because the list holds more
		// than 1000 entries, itrIdx always stays in range.
		if(s2SVariable.getDiedMetaMap().size()>1000){
			List<TMeta> itr = Lists.newArrayList(s2SVariable.getDiedMetaMap().values());
			int itrIdx = 0;
			int removeCount = 0;
			Date t = DateUtils.addDays(new Date(), -7);
			for(int scanCount=0;scanCount<1000 && removeCount < 100; ++scanCount){
				long pt = t.getTime();
				TMeta m = itr.get(itrIdx);
				if(m.getTimestamp() < pt){
					++itrIdx;
					++removeCount;
					s2SVariable.getDiedMetaMap().remove(m.getServerId());
				}else{
					++itrIdx;
				}
			}

			log.info(s2SVariable + "onUpdate,removeCount: {}",removeCount);
		}

	}

	/**
	 * True only when the session is already bound and the own entry's timestamp is newer than the
	 * one given. With own ts 200, an argument of 150 gives true and an argument of 200 gives
	 * false.
	 */
	public boolean isSessionReBind(long timeStamp) {
		//本进程mid再次上线?
		if(s2SVariable.getS2sStatus()==S2SSessionStatus.S2S_SESSIONBIND_C){
			log.info(s2SVariable + "isSessionReBind,mine.timeStamp: {}, timeStamp: {}", s2SVariable.gettMeta().getTimestamp(),timeStamp);
			if(s2SVariable.gettMeta().getTimestamp()>timeStamp){
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles the first complete snapshot, which is authoritative. The live map is rebuilt from
	 * the snapshot, and every previously live node that the snapshot lacks is declared dead.
	 */
	public void doFinalSnap(List<TMeta> mDatas) {
		Map<Long, TMeta> oldSubs = Maps.newHashMap();
		oldSubs.putAll(s2SVariable.getSubMetaMap());
		
		// Clearing the map first means no node can survive in it without appearing in the
		// snapshot; the copy in oldSubs keeps the old timestamps for comparison.
		s2SVariable.getSubMetaMap().clear();  //清空订阅列表，按快照重新填充
		Map<Long, TMeta> updates = Maps.newHashMap();
		
		for(TMeta tMeta:mDatas){
			long serverId = tMeta.getServerId();
			//snap 更新过程中，自己不接受更新，因为有set diedMeta，这样自己永远收不到自己的set通知
			if(s2SVariable.gettMeta().getServerId() == tMeta.getServerId()){
				if(S2SConstants.isDebug){
					log.info(s2SVariable + "doFullSnap,mine ignore!!!");
				}
				continue;
			}
			
			//在存活列表中
			TMeta oldTMeta = oldSubs.get(serverId);
			if(null != oldTMeta){
				//时间戳新，则更新
				if(tMeta.getTimestamp()>oldTMeta.getTimestamp()){
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "doFullSnap,update meta: {}",tMeta);
					}
					//copy 一份给UI用
					TMeta newMeta = copyS2sMeta(tMeta);
					updates.put(serverId,newMeta);
				}
				// A node seen in the snapshot is removed from oldSubs, so whatever remains after
				// the loop is treated as dead.
				oldSubs.remove(serverId);
			}else{
				//在死亡列表中,后面死亡列表会自己移除
				TMeta dieMeta = s2SVariable.getDiedMetaMap().get(serverId);
				if(null != dieMeta){
					//小于等于就不更新，相反时间戳一定是比较大，一定是后面新上线的元数据，所以更新
					if(tMeta.getTimestamp()<=dieMeta.getTimestamp()){
						if(S2SConstants.isDebug){
							log.info(s2SVariable + "doFullSnap,timeStamp outdated,dieMeta: {}",dieMeta);
						}
						continue;
					}
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "doFullSnap,recovery dieMeta: {},new Meta: {}",dieMeta,tMeta);
					}
					//时间戳更新，从死亡队列中删除
					s2SVariable.getDiedMetaMap().remove(serverId);
				}else{
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "doFullSnap,new meta: {}",tMeta);
					}
				}
				//copy 一份给UI用
				TMeta newMeta = copyS2sMeta(tMeta);
				updates.put(serverId,newMeta);
			}
			s2SVariable.getSubMetaMap().put(serverId,tMeta);
		}
		
		//对于已经死亡的Node，需要瞬间更新，通知上层
		for(TMeta tMeta :oldSubs.values() ){
			if(S2SConstants.isDebug){
				log.info(s2SVariable + "doFullSnap,compare to die, meta: {}",tMeta);
			}
			// Marks the old stored object itself as deleted before moving it to the dead list; its
			// copy for the application therefore gets DIED status.
			tMeta.isDel = true;
			s2SVariable.getDiedMetaMap().put(tMeta.getServerId(),tMeta);
			TMeta dieMeta = copyS2sMeta(tMeta);
			updates.put(dieMeta.getServerId(), dieMeta);
		}

		s2SVariable.getNewestMetaMap().putAll(updates);
		// Sets the session to ON unless it is already bound (see updateSessionStatus), then
		// notifies. On a first snapshot the caller notifies again afterwards.
		this.updateSessionStatus(S2SSessionStatus.S2S_SESSIONON_C);
		this.notifyApp();

	}
	
	/**
	 * Decodes each log into a fresh TMeta and applies the first filter it matches. Positions are
	 * tracked per run of consecutive logs from the same node, and each run's last LSN is pushed
	 * when the node changes and again at the end. Logs (n1,5), (n1,6), (n2,3) give updateLsn(n1,6)
	 * and then updateLsn(n2,3). Only logs that decode successfully move the position.
	 */
	public synchronized boolean parseSvcSubDLog(List<TLog> Tlogs, boolean isSyncLog) throws S2SCoreException{
		if(CollectionUtils.isEmpty(Tlogs)){
			return true;
		}
		TLsn temp = new TLsn();
		temp.node = Tlogs.get(0).node;
		for(TLog tlog:Tlogs){
			//每条日志单独一个对象，存入订阅/死亡列表后不会被下一条覆盖
			TMeta meta = new TMeta();
			boolean logMetaResult = this.log2meta(tlog.getLog(),meta,true);
			if(logMetaResult){
				if(temp.node == tlog.node){
					temp.lsn = tlog.lsn;
				}else{
					this.updateLsn(temp,"parseSvcSubDLog");
					temp.setNode(tlog.getNode());
					temp.setLsn(tlog.lsn);
				}
				if(S2SConstants.isDebug){
					log.info(s2SVariable + "parseSvcSubDLog,meta:{}",meta);
				}

				// A deletion of the own entry is skipped when the client deleted itself; otherwise
				// the batch aborts. The throw skips the final updateLsn, so the current run's
				// position is not recorded.
				if(meta.serverId==s2SVariable.gettMeta().getServerId()&&meta.isDel){
					if(s2SVariable.metaSelfDel.get()){
						if(S2SConstants.isDebug){
							log.info(s2SVariable + "parseSvcSubDLog,sel del");
						}
						continue;
					}else{
						if(S2SConstants.isDebug){
							log.warn(s2SVariable + "parseSvcSubDLog,who kill me ? who could bring me back to life???");
						}
						throw new S2SCoreException("parseSvcSubDLog execute error");
					}
				}
				
		
				// Filters are tried in order. A blank name matches any name, a name ending in %
				// matches by prefix ("svc%" matches "svc" and "svc_a" but not "sv"), and a group
				// or type of 0 matches any value.
				boolean isSub = false;
				for(SubCoreFilter subCoreFilter:s2SVariable.getFilters()){
					boolean namePass = false;

					if(!StringUtils.isBlank(subCoreFilter.getInterestedName())){
						if(!meta.name.equals(subCoreFilter.getInterestedName())){
							int size = subCoreFilter.getInterestedName().length();
							//以%结尾时按前缀匹配
							if(subCoreFilter.getInterestedName().toCharArray()[size -1]== '%'){
								if((meta.getName().length()>=size-1)&& meta.getName().substring(0, size -1).equals(subCoreFilter.getInterestedName().substring(0, size -1))){
									namePass = true;
								}
							}
						}else{
							namePass = true;
						}
					}else{
						namePass = true;
					}

					if( namePass && (subCoreFilter.getInterestedGroup() == 0 || subCoreFilter.getInterestedGroup()==meta.getGroupId())
					&& (subCoreFilter.getS2sType() == 0|| subCoreFilter.getS2sType()==meta.getType())){
						this.parseMeta(meta);
						isSub = true;
						break;
					}
					
				}
				if(!isSub && S2SConstants.isDebug){
					log.info(s2SVariable + "parseSvcSubDLog,Not interested Meta: {}",meta);
				}
				
				// Counts every decoded log except a skipped self-deletion, whether or not it
				// matched a filter.
				s2SVariable.dlogNum.incrementAndGet();
			}else{
				log.error(s2SVariable + "parseSvcSubDLog,error while log2Meta, errno {}",1);
			}
		}
		this.updateLsn(temp,"parseSvcSubDLog");
		return true;
	}
	
	/**
	 * ON never overwrites BIND. Every other status, including OFF and DNSERROR, is applied
	 * directly.
	 */
	public synchronized void updateSessionStatus(S2SSessionStatus newStatus){
		log.info(s2SVariable + "updateSessionStatus,new status: {}, current status: {}",newStatus,s2SVariable.getS2sStatus());
		//已绑定时不回退到上线状态
		if( S2SSessionStatus.S2S_SESSIONON_C == newStatus && s2SVariable.getS2sStatus() == S2SSessionStatus.S2S_SESSIONBIND_C){
			return;
		}
		s2SVariable.setS2sStatus(newStatus);
	}
	
	/**
	 * Returns false on any failure so that resetAll stops. DNS failures count toward
	 * dnsRetryCount, the same counter resetAll uses; when it passes its threshold the counter is
	 * cleared, the status becomes DNSERROR and the application is told.
	 */
	public boolean doResetTcpConn(){
		try{
			//进行tcp重新连接
			s2SCoreAsyncTemplate.resetTcpConn();
			return true;
		}catch(DnsException ex){
			int count = s2SVariable.dnsRetryCount.incrementAndGet();
			if(count > S2SConstants.DNSRETRY_THRESHOLD_SC){
				log.error(s2SVariable + "doResetTcpConn,dns retry too much, dnsRetryCount: {}", s2SVariable.dnsRetryCount);
				s2SVariable.dnsRetryCount.compareAndSet(count, 0);
				updateSessionStatus(S2SSessionStatus.S2S_DNSERROR_C);
				notifyApp();
			}
			log.error(s2SVariable + "doResetTcpConn, resetTcpConn fail, exception: {},do reconnect later", ex.getMessage(), ex);
			return false;
		}catch(Exception ex){
			log.error(s2SVariable + "doResetTcpConn, resetTcpConn fail, exception: {},do reconnect later", ex.getMessage(), ex);
			return false;			
		}
	}

	/**
	 * Deletes the own entry only if a serverId was allocated. Otherwise an empty, never-awaited
	 * CallbackResult is returned. Errors are wrapped in S2SCoreException.
	 */
	public CallbackResult doDelMine() throws S2SCoreException{
		CallbackResult result = new CallbackResult();
		try {
			if(s2SVariable.gettMeta().getServerId()>0){
				s2SCoreAsyncTemplate.delMetaAsync(s2SVariable.gettMeta().getServerId(),0L, result);
				result.waitForResult();
			}else{
				log.warn(s2SVariable + "doDelMine,serverId is invalid");
			}
		} catch (Exception e) {
			log.error(s2SVariable + "subscribe,thread exception:{}", e.getMessage(), e);
			throw new S2SCoreException(e);
		}
		return result;
	}

	/**
	 * When snapEnd is false, it fetches the next page and recurses, so nesting depth grows with
	 * the number of pages; an unsuccessful page ends the chain without an error. When snapEnd is
	 * true, it processes the buffered snapshot and then clears the buffer.
	 */
	public void doSnapWithResult(boolean snapEnd) throws Exception {
		if(snapEnd){
			// The pending-snapshot count is decremented and put back to 0 if it goes negative;
			// allSubPulled is raised only once it is exactly 0.
			int snapCount = s2SVariable.toSnapCount.decrementAndGet();
			if(snapCount<0){
				s2SVariable.toSnapCount.compareAndSet(snapCount, 0);
			}
			List<TMeta> tMetas = s2SVariable.getMetaSnap().getMData();
			for(TMeta tMeta:tMetas){
				s2SVariable.getSubSnapStatus().put(tMeta.getName(), true);
			}
			//之前值是1才将状态改为true
			if(s2SVariable.toSnapCount.get()==0){
				s2SVariable.allSubPulled.compareAndSet(false, true);
			}
			// Only the first completed snapshot is treated as authoritative and sets the LSNs;
			// later ones are merged without removing absent nodes.
			if(s2SVariable.snapFinished.compareAndSet(false,true)){
				this.doFinalSnap(tMetas);
				this.updateLsns(s2SVariable.getMetaSnap().getSnpLsn());
			}else{
				//simple snap
				this.doSimpleSnap(tMetas);
			}
			this.notifyApp();
			//每次重新接到快照，都要清空无用数据
			s2SVariable.getMetaSnap().getMData().clear();
			s2SVariable.getMetaSnap().getSnpLsn().clear();			
		}else{
			CallbackResult result = this.doSnapNext();
			if(result.isSuccess()){
				SnapResult snapResult = (SnapResult) result.result;
				this.doSnapWithResult(snapResult.bSnapEnd);
			}
		}
	}

	public CallbackResult doSnapBegin(String condition) throws Exception {
		CallbackResult result = new CallbackResult();
		try{
			// The condition is passed through unchanged. A timeout or error is logged and
			// rethrown.
			s2SCoreAsyncTemplate.snapBeginAsync(condition,1000 , true, result);
			result.waitForResult();
			return result;
		}catch (Exception e) {
			log.error(s2SVariable + "doSnapBegin,timeout or error,do re bind after 20s,exception: {}",e.getMessage(),e);
			throw e;
		}
	}

	public CallbackResult doSnapNext() throws Exception {
		try{
			CallbackResult result = new CallbackResult();
			// Fetches one further snapshot page; the caller reads the SnapResult from
			// result.result.
			s2SCoreAsyncTemplate.snapNextAsync(result);
			result.waitForResult();
			return result;
		}catch (Exception e) {
			log.error(s2SVariable + "doSnapNext,timeout or error,do re bind after 20s,exception: {}",e.getMessage(),e);
			throw e;
		}
	}

	/**
	 * Counts errors. Once the count passes MAX_ERROR_OCCUR_TIME, it clears the count, resets the
	 * monitor and returns true. The concrete object must be an S2SServiceAsync, or the cast fails.
	 */
	public boolean isOverFlow() {
		int errorCount = s2SVariable.errorOccurTimes.incrementAndGet();
		if(errorCount>S2SConstants.MAX_ERROR_OCCUR_TIME){
			log.warn(s2SVariable + "isOverFlow, error count over :{},ResetAll...", errorCount);
			s2SVariable.errorOccurTimes.compareAndSet(errorCount, 0);
			((S2SServiceAsync) this).monitor.reset();
			return true;
		}
		return false;
	}

	/**
	 * Marks each exact-name filter as not yet pulled, so snapshot completion can flag it later.
	 * Names ending in % and blank names are not tracked, but a % elsewhere in the name still
	 * counts as exact. Clearing allSubPulled makes waiters see the new filters as pending.
	 */
	public synchronized void addSubscribe(Set<SubCoreFilter> newFilters) {
		Set<String> m_notLikeSub = Sets.newHashSet();
		for(SubCoreFilter filter:newFilters){
			if(StringUtils.isNotBlank(filter.getInterestedName())){
				int size = filter.getInterestedName().length();
				if(filter.getInterestedName().lastIndexOf('%')!=size-1){
					m_notLikeSub.add(filter.getInterestedName());
				}
			}
		}
		for(String notLike:m_notLikeSub){
			s2SVariable.getSubSnapStatus().put(notLike, false);
		}
		s2SVariable.allSubPulled.compareAndSet(true, false);
	}
	
	/**
	 * Does nothing if the client deleted itself. Otherwise it un-deletes the own entry and
	 * registers it again through setMine without locking. It prefers the stored structured data
	 * and falls back to the raw bytes already in the meta. Any failure is wrapped in
	 * S2SCoreException.
	 */
	public void recoverMyself() throws S2SCoreException {
		try{
			if(s2SVariable.metaSelfDel.get()){
				//什么也不做
				if(S2SConstants.isDebug){
					log.info(s2SVariable + "recoverMyself,self del, donothing");
				}
			}else{
				s2SVariable.gettMeta().isDel = false;			
				
				byte[] s2SCoreEntData = s2SVariable.getS2SCoreEntData()!=null?s2SVariable.getS2SCoreEntData().toByteArray():s2SVariable.gettMeta().getData();
				s2SVariable.setS2SCoreEntData(null);
				this.setMine(s2SCoreEntData,false);
			}
		}catch(Exception e){
			throw new S2SCoreException(e);
		}
	}

	public abstract int subscribe(List<SubCoreFilter> filter, boolean lock) throws Exception;

	public abstract void toReBind();

	public abstract void toSynclog()  throws Exception;

	public abstract int reSubscribe();
	
	public abstract void toReSubscribe(Set<SubCoreFilter> filters);

	public abstract int doInitialize(boolean lock);

	/**
	 * The status check only logs; the session reset is always requested and waited for.
	 */
	public void resetSession() throws Exception{
		if(s2SVariable.getS2sStatus() == S2SSessionStatus.S2S_SESSIONON_C){
			log.info(s2SVariable + "doResetSession,session is connected, status:{}",s2SVariable.getS2sStatus());
		}
		CallbackResult callbackResult = new CallbackResult();
		s2SCoreAsyncTemplate.resetSessionAsync(callbackResult);
		callbackResult.waitForResult();
	}
	

	/**
	 * Parses the BSON bytes into a map, then runs each codec in METACODEC order to fill meta. With
	 * isBson set, a missing field fails the whole decode. Any decoder failure or exception returns
	 * false and may leave meta partly filled. Empty input returns false at once.
	 */
	private boolean log2meta(byte[] logData, TMeta meta, boolean isBson){
		if(ArrayUtils.isEmpty(logData)){
			return false;
		}
		Object obj=null; 
		try {
			ObjectMapper  mapper = new ObjectMapper(new BsonFactory());
			Map<String,Object> map =   mapper.readValue(logData, Map.class);
			for(int i=0; i<S2SConstants.METACODEC.length; i++){
				CodecPair codecPair = S2SConstants.METACODEC[i];
				obj =  map.get(codecPair.getName());
				if(isBson){
					if(null==obj){
						if(S2SConstants.isDebug){
							log.info(s2SVariable + "log2meta get object is null");
						}
						return false;
					}
				}
				boolean success = codecPair.getCodec().decode(meta, obj, codecPair.getName());
				if(S2SConstants.isDebug){
					log.info(s2SVariable + "log2meta codec decode result:{}",success) ;				
				}
				if(!success){
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			log.error(s2SVariable + "log2meta,exception: {}", ex.getMessage(), ex);
			return false;
		}
	}

	
	/**
	 * Applies one decoded meta to the live and dead maps and records a copy in newestMetaMap
	 * whenever state changed. Returns false only when it records a deletion of a node that was not
	 * live; parseSvcSubDLog ignores the result.
	 */
	private boolean parseMeta(TMeta meta){
		//忽略自己的模块信息
		if(meta.getServerId() == s2SVariable.gettMeta().getServerId()){
			if(S2SConstants.isDebug){
				log.info(s2SVariable + "parseMeta,sync mine, do nothing, meta :{}",meta);
			}
			return true;
		}
		if(S2SConstants.isDebug){
			log.info(s2SVariable + "parseMeta,metaInfo: {}",meta);
		}

		boolean ret = true;
		TMeta tmpTMeta;

		//更新subMetaMap, 因为不管怎么样，在subMetaList里面的节点肯定是要更新的.
		// 如果有新信息，上传到UI的newestMetalist
		tmpTMeta = s2SVariable.getSubMetaMap().get(meta.getServerId());
		if(null != tmpTMeta){
			// For a live node, a timestamp that is equal or older is ignored. A newer deletion
			// moves the node to the dead list; a newer update replaces it.
			if(meta.getTimestamp()<=tmpTMeta.getTimestamp()){
				if(S2SConstants.isDebug){
					log.info(s2SVariable + "parseMeta,outdated Meta info: {}",meta);
				}
				return true;
			}
			if(meta.isDel){
				log.warn(s2SVariable + "parseMeta,re-del meta: {}",meta);
				//放入死亡列表
				s2SVariable.getDiedMetaMap().put(meta.getServerId(), meta);
				s2SVariable.getSubMetaMap().remove(meta.getServerId());
			}else{
				//更新subMetaMap
				s2SVariable.getSubMetaMap().put(meta.getServerId(),meta);
			}
		}else{
			if(meta.isDel){
				log.warn(s2SVariable + "parseMeta,del meta but it isn't set before,meta: {}", meta);
				TMeta diedItem = s2SVariable.getDiedMetaMap().get(meta.getServerId());
				if(null!=diedItem){
					log.warn(s2SVariable + "re-del meta,serverId= %lld", meta.serverId);
					//判断时间戳
					if(diedItem.getTimestamp() < meta.getTimestamp()){
						s2SVariable.getDiedMetaMap().put(meta.getServerId(), meta);
					}
				}else{
					s2SVariable.getDiedMetaMap().put(meta.getServerId(), meta);
				}
				ret = false;
			}else{
				//看看是否在死亡名单，如果在死亡名单，则要取消死亡
				TMeta diedItem  = s2SVariable.getDiedMetaMap().get(meta.getServerId());
				if(null != diedItem){
					//时间戳更新
					if(diedItem.getTimestamp()>meta.getTimestamp()){
						if(S2SConstants.isDebug){
							log.info(s2SVariable + "parseMeta,outdated Meta info: {}",meta);
						}
						return true;
					}
					if(S2SConstants.isDebug){
						log.info(s2SVariable + "parseMeta,re-add a deleted meta: {}", meta);
					}
					s2SVariable.getDiedMetaMap().remove(meta.getServerId());
					s2SVariable.getSubMetaMap().put(meta.getServerId(), meta);
				}else{
					//加入存活列表
					s2SVariable.getSubMetaMap().put(meta.getServerId(), meta);
				}
			}
		}

		//能执行到这里说明要同步
		//copy 一份给UI用
		TMeta updateMeta = copyS2sMeta(meta);
		s2SVariable.getNewestMetaMap().put(updateMeta.getServerId(), updateMeta);

		return ret;
	}

	
}
