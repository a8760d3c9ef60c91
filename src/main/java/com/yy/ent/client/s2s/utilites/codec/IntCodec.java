/*
 * Sets a named int property on an object through its setter, returning false instead of throwing
 * on a mismatched value or a failed call.
 */
package com.yy.ent.client.s2s.utilites.codec;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntCodec<T> implements ICodec<T> {
	
	private static Logger log = LoggerFactory.getLogger(IntCodec.class);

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
		
		// Only an Integer passes; a Long or Short value is rejected rather than converted.
		if(value instanceof Integer){
			int realObj = (Integer) value;
			try{
				// The setter must take a primitive int; for example, name count needs
				// setCount(int).
				Method method = obj.getClass().getMethod(methodName, int.class);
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
