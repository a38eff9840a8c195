package com.zalretec;

import java.util.Locale;

import javax.accessibility.AccessibleState;

public class LangUtils {

	/**
	 * Only that single Chinese word is mapped to "click". Every other action, English included, is
	 * returned unchanged, and null stays null.
	 */
	public static String toUSAction(String action) {
		if (action != null) {
			if ("单击".equals(action)) {
				action = "click";
			}
		}

		return action;
	}

	/**
	 * Splits on commas and trims each entry. An entry equal to an AccessibleState's Simplified
	 * Chinese display string becomes its US display string; other entries are kept, trimmed. Null
	 * returns null. String.split drops trailing empty entries but keeps leading ones, so "a,,"
	 * gives "a" and ",a" gives ",a".
	 */
	public static String toUSState(String state) {
		if (state != null) {
			StringBuffer buf = new StringBuffer();
			String[] array = state.split(",");
			for (int i = 0; i < array.length; i++) {

				String one = array[i].trim();
				// First match wins, so the order of this chain matters only if two states share a
				// Chinese display string.
				if (AccessibleState.ACTIVE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.ACTIVE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.PRESSED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.PRESSED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.ARMED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.ARMED.toDisplayString(Locale.US))
							.append(",");
				else if (AccessibleState.BUSY.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.BUSY.toDisplayString(Locale.US))
							.append(",");
				else if (AccessibleState.CHECKED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.CHECKED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.EDITABLE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.EDITABLE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.EXPANDABLE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.EXPANDABLE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.COLLAPSED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.COLLAPSED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.EXPANDED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.EXPANDED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.ENABLED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.ENABLED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.FOCUSABLE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.FOCUSABLE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.FOCUSED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.FOCUSED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.ICONIFIED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.ICONIFIED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.MODAL.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.MODAL.toDisplayString(Locale.US))
							.append(",");
				else if (AccessibleState.OPAQUE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.OPAQUE.toDisplayString(Locale.US))
							.append(",");
				else if (AccessibleState.RESIZABLE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.RESIZABLE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.MULTISELECTABLE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.MULTISELECTABLE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.SELECTABLE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.SELECTABLE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.SELECTED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.SELECTED.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.SHOWING.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.SHOWING.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.VISIBLE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.VISIBLE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.VERTICAL.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.VERTICAL.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.HORIZONTAL.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.HORIZONTAL.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.SINGLE_LINE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.SINGLE_LINE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.MULTI_LINE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.MULTI_LINE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.TRANSIENT.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.TRANSIENT
							.toDisplayString(Locale.US)).append(",");
				else if (AccessibleState.MANAGES_DESCENDANTS
						.toDisplayString(Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(
							AccessibleState.MANAGES_DESCENDANTS
									.toDisplayString(Locale.US)).append(",");
				else if (AccessibleState.INDETERMINATE.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.INDETERMINATE.toDisplayString(
							Locale.US)).append(",");
				else if (AccessibleState.TRUNCATED.toDisplayString(
						Locale.SIMPLIFIED_CHINESE).equals(one))
					buf.append(AccessibleState.TRUNCATED
							.toDisplayString(Locale.US)).append(",");
				else
					buf.append(one).append(",");
			}

			// Every entry appended a trailing comma, and the last one is dropped here. For "x, y"
			// the buffer holds "x,y," and the result is "x,y". An empty input leaves "," and ends
			// as "".
			state = buf.toString();
			if (state.lastIndexOf(",") == (state.length() - 1)) {
				state = buf.substring(0, state.length() - 1);
			}
		}
		return state;
	}
}
