/*
 * Sets a named long property on an object through its setter, returning false instead of throwing
 * on a mismatched value or a failed call.
 */
package com.yy.ent.client.s2s.utilites.codec;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongCodec<T> implements ICodec<T> {
	
	private static Logger log = LoggerFactory.getLogger(LongCodec.class);

	@Override
	public boolean decode(T obj, Object value, String name) {
		if(null == obj){
			log.warn("decode,obj is null");
			return false;
		}
		
		String methodName = new StringBuilder("set")
					.append(name.substring(0, 1).toUpperCase())
					.append(name.substring(1, name.length()))
					.toString();
		
		// Only a Long passes; an Integer is not widened and is logged as a mismatch.
		if(value instanceof Long){
			long realObj = (Long) value;
			try{
				// The setter must take a primitive long; for example, name uid needs setUid(long).
				Method method = obj.getClass().getMethod(methodName, long.class);
				method.invoke(obj, realObj);
				return true;
			}catch (Exception e){
				log.error("decode error,exception: {}", e.getMessage(), e);
				return false;
			}
		}else{
			log.warn("decode,mismatch type: {}", null == value ? null : value.getClass().getName());
			return false;
		}
	}

}
