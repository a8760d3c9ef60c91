/*
 * Contract for codecs that check or apply a named value to an object.
 */
package com.yy.ent.client.s2s.utilites.codec;

public interface ICodec<T> {

	public boolean decode(T obj, Object value,String name);
	
}
