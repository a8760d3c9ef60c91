/*
 * Sets a named String property on an object through its setter, returning false instead of
 * throwing on a mismatched value or a failed call.
 */
package com.yy.ent.client.s2s.utilites.codec;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringCodec<T> implements ICodec<T> {
	
	private static Logger log = LoggerFactory.getLogger(StringCodec.class);
	
	@Override
	public boolean decode(T obj, Object value, String name) {
		if(null == obj){
			log.warn("decode,obj is null");
			return false;
		}
		
		// Capitalises only the first letter, so nick becomes setNick. An empty or null name throws
		// before the try.
		String methodName = new StringBuilder("set")
					.append(name.substring(0, 1).toUpperCase())
					.append(name.substring(1, name.length()))
					.toString();
		
		if(value instanceof String){
			String realObj = String.valueOf(value);
			try{
				// The setter must take String exactly.
				Method method = obj.getClass().getMethod(methodName, String.class);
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
