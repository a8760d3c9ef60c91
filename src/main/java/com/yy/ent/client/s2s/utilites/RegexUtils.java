/*
 * Both checks share one whitelist pattern; the subscription check strips a single trailing '%' and
 * then applies the same rule.
 */
package com.yy.ent.client.s2s.utilites;

import java.util.regex.Pattern;

/**
 * Name checks. Names are spliced between quotes into an SQL condition, so only letters, digits,
 * '_', '-' and '.' are let through.
 */
public class RegexUtils {

	/**
	 * matches() needs the whole string to fit, and the '+' rejects an empty name.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_.\\-]+");

	/**
	 * A meta's own name.
	 */
	public static boolean isValid(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	/**
	 * A subscription name, which may end in the '%' of a prefix match.
	 */
	public static boolean isValid2(String name) {
		if (name != null && name.endsWith("%")) {
			// Only one '%' is removed: "abc%%" still fails, and "%" alone becomes empty and fails.
			name = name.substring(0, name.length() - 1);
		}
		return isValid(name);
	}
}
