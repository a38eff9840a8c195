/*
 * Extends AccessibleState, whose constructor is protected, to define a managesDescendents state
 * constant.
 */
package com.zalretec;

import javax.accessibility.AccessibleState;

public class UiBotAccessState extends AccessibleState {

	// 增加了通用java支持的状态
	public static final UiBotAccessState MANAGES_DESCENDANTS = new UiBotAccessState(
			"managesDescendents");

	protected UiBotAccessState(String key) {
		super(key);
	}
}
