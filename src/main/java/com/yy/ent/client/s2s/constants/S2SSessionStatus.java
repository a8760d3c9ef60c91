package com.yy.ent.client.s2s.constants;

/**
 * Codes run 0 to 7 in declaration order. toString yields the code as text, so use name() to get
 * the constant name.
 */
public enum S2SSessionStatus {
	
	//TicketRunning 没开始/传输没开始
	S2S_SESSIONOFF_C(0),
	//TicketRunning 开始，传输没开始
	S2S_SESSIONON_C(1),
	//TicketRunning 开始，传输开始
	S2S_SESSIONBIND_C(2),
	//域名解析错误
	S2S_DNSERROR_C(3),
	//鉴权失败
	S2S_AUTHFAILURE_C(4),
	//运行错误
	S2S_ERROR_C(5),
	//被动关闭
	S2S_TCPCLOSE_C(6),
	//主动建立
	S2S_TCPOPEN_C(7);
	
	private int nCode;
	 
	private S2SSessionStatus(int _nCode) {
	    this.nCode = _nCode;
	}

	@Override
	public String toString() {
		return String.valueOf(this.nCode);
	}

	public int getInt() {
		return nCode;
	}
	 
}
