/*
 * Holds a field name with the ICodec that decodes it; both are set once in the constructor and
 * only read afterwards.
 */
package com.yy.ent.client.s2s.utilites.codec;

/**
 * A field name with the codec that decodes its value into the target object.
 */
public class CodecPair<T> {

	private String name;

	private ICodec<T> codec;

	public CodecPair(String name, ICodec<T> codec) {
		this.name = name;
		this.codec = codec;
	}

	public String getName() {
		return name;
	}

	public ICodec<T> getCodec() {
		return codec;
	}
}
