package com.zalretec.CustomAccessible;

import java.awt.Component;
import java.util.HashMap;

import javax.accessibility.Accessible;

/**
 * This class try to return an accessible component. For swing based component,
 * this component is the component itself. For awt base component, it create a
 * custom accessible component.
 */
public class CustomTranslator {
	/*
	 * A cache for the custom contexts created for components.
	 */
	private static HashMap<Component, Accessible> cachedContexts = new HashMap<Component, Accessible>();

	/**
	 * Get an accessibility wrapper for the current component
	 * 
	 * @param component
	 *            : The component to get the accessibility wrapper
	 * @return The wrapper or null if impossible to get the wrapper
	 */
	public static Accessible getAccessible(Component component) {
	
		// Components that already implement Accessible are returned as they are and never enter
		// the cache.
		if (component instanceof Accessible) {
			return ((Accessible) component);
		}
		
		// Each wrapper is reused for the same component; entries are never removed here. A null
		// component falls through to create, which logs and returns null.
		if (cachedContexts.containsKey(component)) {
			return cachedContexts.get(component);
		}
		
		Accessible customAccessible = CustomAccessibleContextFactory.create(component);
		// Failed creations are not cached, so they are retried on every call.
		if (customAccessible != null) {
			cachedContexts.put(component, customAccessible);
		}

		return customAccessible;
	}
}
