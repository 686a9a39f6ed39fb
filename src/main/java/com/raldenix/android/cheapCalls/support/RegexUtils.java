package com.raldenix.android.cheapCalls.support;

import java.util.regex.Pattern;

public class RegexUtils {
	// An invalid or null pattern or a null text counts as no match
	public static boolean matchesRegex(final String text, final String regex) {
		boolean matches = false;
		try {
			matches = Pattern.compile(regex).matcher(text).matches();
		} catch (RuntimeException ex) {
		}
		return matches;
	}
}
