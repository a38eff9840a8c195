package com.zalretec.CustomAccessible;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

/**
 * Component utility
 */
public class ComponentUtils {
	/**
	 * Get the index of a component inside the current parent component
	 * 
	 * @param comp
	 *            : the component to reach
	 * @return index of the component in the parent container
	 */
	public static final int getComponentIndex(Component comp) {
		if (comp != null && comp.getParent() != null) {
			Container c = comp.getParent();
			for (int i = 0; i < c.getComponentCount(); i++) {
				if (c.getComponent(i) == comp)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Get the position of a component inside the component tree
	 * 
	 * @param comp
	 *            : the component to get the position
	 * @param path
	 *            : returned path
	 */
	public static void getComponentTreePosition(Component comp, ArrayList path) {
		if (comp.getParent() != null) {
			// Recursing before adding puts the root-level entry first in path. comp must not be
			// null.
			getComponentTreePosition(comp.getParent(), path);
			// Entries count from the end of the parent's child list: a parent with 5 children and
			// comp at index 1 gives 4. If comp is not found among its parent's children, the index
			// is -1 and the entry becomes count + 1.
			path.add(new Integer(comp.getParent().getComponentCount() - getComponentIndex(comp)));
		}
	}
}
