package com.yy.ent.client.s2s.constants;

/**
 * pendingTask 定时任务类型
 */
public enum PendingTaskType {
	
    SUBSCRIBE("subscribe"),//订阅定时信息
	SYNCLOG("syncLog"),//同步数据
	SETMINE("setMine"),//更新mine定时任务
	DELMETA("delMeta"),//删除mine
	PING("ping"),//ping 心跳
	RESET("reset"),//reset任务
	STARTMETAJOB("startMetaJob"),//启动meta任务


	;
	/**
	 * toString returns this lower camel name, e.g. "syncLog", which valueOf does not accept.
	 */
	private String nCode;
	 
	private PendingTaskType(String _nCode) {
	    this.nCode = _nCode;
	}

	@Override
	public String toString() {
		return this.nCode;
	}
}
