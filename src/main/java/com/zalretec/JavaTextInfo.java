/*
 * Plain holder for a text, its bounds, its role and per-character rectangles.
 */
package com.zalretec;

import java.awt.Rectangle;

public class JavaTextInfo {

	public String text;
	public Rectangle rect;
	public String role;
	public Rectangle[] charsRect;

	public JavaTextInfo() {

	}

}
