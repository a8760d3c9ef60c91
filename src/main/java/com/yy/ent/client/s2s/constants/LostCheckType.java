package com.yy.ent.client.s2s.constants;

/**
 * toString returns the byte code as decimal text, e.g. "6" for ClientServerDoubleCheck_C, and
 * getCode returns the raw byte. The codes are not consecutive.
 */
public enum LostCheckType {
	//路由探活检测
    NoLostCheck_C((byte)0), //no check
    //tcp Lost Check
	MulPointTcpCheck_C((byte)3),
	// use daemon
	DaemonCheck((byte)5),
	//connect + recv
	ClientServerDoubleCheck_C((byte)6),
	//only connect
	ClientCheckOnly_C((byte)7),
	//only recv
	ServerCheckOnly_C((byte)8);
	
	private byte nCode;
	 
	private LostCheckType(byte _nCode) {
	    this.nCode = _nCode;
	}

	@Override
	public String toString() {
		return String.valueOf(this.nCode);
	}

    public byte getCode() {
        return nCode;
    }

}
