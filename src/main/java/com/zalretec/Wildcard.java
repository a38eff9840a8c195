/*
 * Matches text against a glob pattern where * matches any run of characters, ? exactly one, and a
 * backslash makes the next character literal. Null text counts as empty, and a null or empty
 * pattern matches anything.
 */
package com.zalretec;

public class Wildcard {

	public static boolean equalsOrMatch(String text, String pattern) {
		if (text == null) {
			text = "";
		}
		if (pattern != null && !pattern.equals("")) {
			return text.equals(pattern) || match(text, pattern, 0, 0);
		} else {
			return true;
		}
	}

	private static boolean match(String text, String pattern, int textStart,
			int patternStart) {
		int pi = patternStart;
		int ti = textStart;
		int patternLength = pattern.length();
		// A lone star matches any text, including empty text.
		if (patternLength == 1 && pattern.charAt(0) == '*') {
			return true;
		} else {
			int textLength = text.length();
			boolean escaped = false;

			while (true) {
				// Once the text is used up, the match holds only if every remaining pattern
				// character is a star.
				if (ti >= textLength) {
					for (; pi < patternLength; ++pi) {
						if (pattern.charAt(pi) != '*') {
							break;
						}
					}

					if (pi >= patternLength) {
						return true;
					}
					break;
				}

				if (pi >= patternLength) {
					break;
				}

				char c = pattern.charAt(pi);
				if (!escaped) {
					if (c == '\\') {
						++pi;
						escaped = true;
						continue;
					}

					if (c == '?') {
						++ti;
						++pi;
						continue;
					}

					if (c == '*') {
						char next = 0;
						if (pi + 1 < patternLength) {
							next = pattern.charAt(pi + 1);
						}

						// Runs of stars are collapsed, so "a**b" behaves like "a*b".
						if (next == '*') {
							++pi;
							continue;
						}

						++pi;

						// Tries the longest skip first: for text "abc" and pattern "a*c", the star
						// is reached at ti 1; t 3 fails because 'c' is still unmatched, and t 2
						// matches 'c', so the result is true.
						for (int t = text.length(); t >= ti; --t) {
							if (match(text, pattern, t, pi)) {
								return true;
							}
						}

						return false;
					}
				} else {
					escaped = false;
				}

				if (c != text.charAt(ti)) {
					return false;
				}

				++ti;
				++pi;
			}
		}

		return false;
	}
}
