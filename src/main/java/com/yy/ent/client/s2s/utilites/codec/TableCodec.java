/*
 * Checks that a value equals the table name given at construction; nothing is set on the object.
 */
package com.yy.ent.client.s2s.utilites.codec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableCodec<T> implements ICodec<T> {
	
	private static Logger log = LoggerFactory.getLogger(TableCodec.class);
	
	private String table;
	
	public TableCodec(String table){
		this.table = table;
	}

	@Override
	public boolean decode(T obj, Object value, String name) {
		if(null == obj){
			log.warn("decode,obj is null");
			return false;
		}
		
		// The name argument is unused. A non-String or null value logs a mismatch and returns
		// false.
		if(value instanceof String){
			String realObj = String.valueOf(value);
			return this.table.equals(realObj);
		}else{
			log.warn("decode,mismatch type: {}", null == value ? null : value.getClass().getName());
			return false;
		}
	}

}
