/*
 * Two static helpers. One picks a text encoding for a file by trying a strict UTF-8 decode of all
 * its bytes. The other sleeps the calling thread for a random span and reports the time that
 * actually passed.
 */
package com.yy.ent.client.s2s.utilites;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadLocalRandom;

public class CommonUtils {

	/**
	 * UTF-8 when the whole file decodes as UTF-8, otherwise GBK.
	 */
	public static String guessEncoding(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		try {
			// REPORT makes a malformed or unmappable byte throw instead of being replaced; the
			// decoded text itself is thrown away.
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException ex) {
			// If this JVM lacks GBK, the fallback is ISO-8859-1, which accepts any byte sequence.
			return Charset.isSupported("GBK") ? "GBK" : "ISO-8859-1";
		}
	}

	/**
	 * Sleeps a random time between min and max milliseconds and returns the milliseconds slept.
	 */
	public static long sleep(long min, long max) {
		// nextLong excludes its upper bound, so max + 1 makes max reachable; sleep(5, 5) always
		// draws 5, and min above max throws.
		long ms = ThreadLocalRandom.current().nextLong(min, max + 1);
		long start = System.currentTimeMillis();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			// Restoring the interrupt flag lets callers see it; the sleep ends early, so the
			// returned time is shorter than ms.
			Thread.currentThread().interrupt();
		}
		return System.currentTimeMillis() - start;
	}
}
