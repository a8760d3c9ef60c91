/*
 * Meta service liveness: 0 while alive, 1 once it has gone down; toString returns the code as a
 * string.
 */
package com.yy.ent.client.s2s.constants;

public enum S2SMetaStatus {
	
	//Meta没有死
	S2SMETA_OK_C(0),
	//Meta服务已被动宕
	S2SMETA_DIED_C(1);
	
	private int nCode;
	 
	private S2SMetaStatus(int _nCode) {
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
