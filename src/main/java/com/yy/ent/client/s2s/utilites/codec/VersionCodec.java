/*
 * Checks that an Integer value equals the version given at construction, leaving the object
 * untouched.
 */
package com.yy.ent.client.s2s.utilites.codec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionCodec<T> implements ICodec<T> {
	
	private static Logger log = LoggerFactory.getLogger(VersionCodec.class);
	
	private int version;
	
	public VersionCodec(int version){
		this.version = version;
	}

	@Override
	public boolean decode(T obj, Object value, String name) {
		if(null == obj){
			log.warn("decode,obj is null");
			return false;
		}
		
		// The name argument is unused. For example, with version 2, value 2 gives true and 3 gives
		// false.
		if(value instanceof Integer){
			int realObj = (Integer) value;
			return this.version == realObj;
		}else{
			log.warn("decode,mismatch type: {}", null == value ? null : value.getClass().getName());
			return false;
		}
	}

}
