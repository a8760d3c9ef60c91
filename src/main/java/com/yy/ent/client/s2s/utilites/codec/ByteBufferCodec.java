/*
 * Sets a named ByteBuffer property on an object from a byte array through its setter, returning
 * false on a type mismatch or a reflection failure.
 */
package com.yy.ent.client.s2s.utilites.codec;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteBufferCodec<T> implements ICodec<T> {

	private static Logger log = LoggerFactory.getLogger(ByteBufferCodec.class);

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
		
		if(value instanceof byte[]){
			byte[] realObj = (byte[]) value;
			try{
				// getMethod matches the parameter type exactly, so the setter must take ByteBuffer
				// itself.
				Method method = obj.getClass().getMethod(methodName, ByteBuffer.class);
				// wrap shares the array rather than copying it, with position 0 and limit equal to
				// its length.
				ByteBuffer byteBuffer = ByteBuffer.wrap(realObj);
				method.invoke(obj, byteBuffer);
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
