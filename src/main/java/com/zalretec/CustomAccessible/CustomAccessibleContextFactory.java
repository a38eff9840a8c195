/*
 * Builds the accessible wrapper for an AWT component by picking a wrapper class from a shared
 * static table and instantiating it reflectively. The table is keyed by the text of
 * Class.toString(), such as "class java.awt.Component", and is filled by the static block;
 * RegisterComponent can add entries later. findContextClass looks up the component's own class,
 * then each superclass in turn, and create instantiates the first match through a public
 * one-argument Object constructor. Failures are logged and end in a null result rather than an
 * exception.
 */
package com.zalretec.CustomAccessible;

import com.zalretec.CustomAccessible.JBK.AccessibleCustomComponent;
import com.zalretec.CustomAccessible.JBK.AccessibleJFCheckList;
import com.zalretec.CustomAccessible.JBK.AccessibleJFChoice;
import com.zalretec.CustomAccessible.JBK.AccessibleJFComponent;
import com.zalretec.CustomAccessible.JBK.AccessibleJFContainer;
import com.zalretec.CustomAccessible.JBK.AccessibleJFField;
import com.zalretec.CustomAccessible.JBK.AccessibleJFGroupbox;
import com.zalretec.CustomAccessible.JBK.AccessibleJFImageButton;
import com.zalretec.CustomAccessible.JBK.AccessibleJFLightPanel;
import com.zalretec.CustomAccessible.JBK.AccessibleJFListView;
import com.zalretec.CustomAccessible.JBK.AccessibleJFMultiLineLabel;
import com.zalretec.CustomAccessible.JBK.AccessibleJFProgressbar;
import com.zalretec.CustomAccessible.JBK.AccessibleJFScrollbaredPanel;
import com.zalretec.CustomAccessible.JBK.AccessibleJFStatusbar;
import com.zalretec.CustomAccessible.JBK.AccessibleJFTabPanel;
import com.zalretec.CustomAccessible.JBK.AccessibleJFTableView;
import com.zalretec.CustomAccessible.JBK.AccessibleJFTextArea;
import com.zalretec.CustomAccessible.JBK.AccessibleJFTextEdit;
import com.zalretec.CustomAccessible.JBK.AccessibleJFToggleButton;
import com.zalretec.CustomAccessible.JBK.AccessibleJFTree;
import com.zalretec.UiBotTrace;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.accessibility.Accessible;

/**
 * This class create specific implementation of AccessibleContext
 */
public class CustomAccessibleContextFactory {
	/**
	 * Keys must use the "class " prefix that Class.toString() adds to a class name, or lookups
	 * never match.
	 */
	private static Hashtable<String, Class<?>> accessibleContextMap = new Hashtable<String, Class<?>>();

	static {
		// Registration stops at the first class that cannot be loaded, so the entries after it are
		// skipped; the java.awt.Component entry comes first so it is kept.
		try {
			RegisterComponent("class java.awt.Component", AccessibleCustomComponent.class);
			RegisterComponent("class com.fujitsu.component.gui.JFComponent", AccessibleJFComponent.class);
			RegisterComponent("class com.fujitsu.component.gui.JFContainer", AccessibleJFContainer.class);
			RegisterComponent("class com.fujitsu.component.gui.JFGroupbox", AccessibleJFGroupbox.class);
			RegisterComponent("class com.fujitsu.component.gui.JFProgressbar", AccessibleJFProgressbar.class);
			RegisterComponent("class com.fujitsu.component.gui.JFField", AccessibleJFField.class);
			RegisterComponent("class com.fujitsu.component.gui.JFChoice", AccessibleJFChoice.class);
			RegisterComponent("class com.fujitsu.component.gui.JFCheckList", AccessibleJFCheckList.class);
			RegisterComponent("class com.fujitsu.component.gui.JFTabPanel", AccessibleJFTabPanel.class);
			RegisterComponent("class com.fujitsu.component.gui.JFTableView", AccessibleJFTableView.class);
			RegisterComponent("class com.fujitsu.component.gui.JFToggleButton", AccessibleJFToggleButton.class);
			RegisterComponent("class com.fujitsu.component.gui.JFImageButton", AccessibleJFImageButton.class);
			RegisterComponent("class com.fujitsu.component.gui.JFMultiLineLabel", AccessibleJFMultiLineLabel.class);
			RegisterComponent("class com.fujitsu.component.gui.JFStatusbar", AccessibleJFStatusbar.class);
			RegisterComponent("class com.fujitsu.component.gui.JFListView", AccessibleJFListView.class);
			RegisterComponent("class com.fujitsu.component.gui.JFTree", AccessibleJFTree.class);
			RegisterComponent("class com.fujitsu.component.gui.JFTextArea", AccessibleJFTextArea.class);
			RegisterComponent("class com.fujitsu.component.gui.JFTextEdit", AccessibleJFTextEdit.class);
			RegisterComponent("class com.fujitsu.component.gui.JFLightPanel", AccessibleJFLightPanel.class);
			RegisterComponent("class com.fujitsu.component.gui.JFScrollbaredPanel", AccessibleJFScrollbaredPanel.class);
		} catch (NoClassDefFoundError e) {
			// Catching the error lets class initialisation finish, so the factory stays usable
			// with whatever entries were registered.
			UiBotTrace.error("Class not available in this jvm.\n" + e);
		}
	}

	/**
	 * Register a new custom component
	 * 
	 * @param clazz
	 *            : the class of the custom component
	 * @param clazzContext
	 *            : the class of the custom accessible provider
	 */
	public static void RegisterComponent(String clazz, Class<?> clazzContext) {
		// A later registration under the same key replaces the earlier wrapper class.
		accessibleContextMap.put(clazz, clazzContext);
	}

	/**
	 * Search the class to use for create AccessibleContext
	 */
	private static Class<?> findContextClass(Component obj) {
		Class<?> clazz = null;

		try {
			clazz = obj.getClass();
			Class<?> result = null;
			// An unregistered subclass of JFField misses on its own name, then matches the JFField
			// entry on the next pass. A javax.swing.JButton walks up through its superclasses
			// until it reaches java.awt.Component. The result is null only when no class in the
			// chain is registered.
			while (result == null && clazz != null) {
				result = accessibleContextMap.get(clazz.toString());

				// Try the parent class
				clazz = clazz.getSuperclass();
			}
			return result;
		} catch (NoClassDefFoundError e) {
			// A superclass that cannot be loaded ends the search with null instead of propagating
			// the error.
			return null;
		}
	}

	/**
	 * Tells if component is registered for UiBot toolkit
	 * 
	 * @param obj
	 *            : the base component to investigate
	 * @return true if the component is registered
	 */
	public static boolean isRegistered(Component obj) {
		// Because of the superclass walk, a component counts as registered when any of its
		// ancestors is registered.
		return (findContextClass(obj) != null);
	}

	/**
	 * Create a new context for a component: search if the component is custom
	 * element and return a specific accessible context
	 */
	public static Accessible create(Component obj) {
		if (obj == null) {
			UiBotTrace.error("CustomAccessibleContextFactory: obj can't be null");
			return null;
		}

		if (obj instanceof Component == false) {
			UiBotTrace.error("CustomAccessibleContextFactory: obj needs to be an awt component");
			return null;
		}

		// Search the class
		Class<?> clazz = findContextClass(obj);
		// With no match, the generic wrapper is used, so create still returns a wrapper for
		// unknown types.
		if (clazz == null) {
			UiBotTrace.warning("CustomAccessibleContextFactory: Create use the default class AccessibleCustomComponent");
			clazz = AccessibleCustomComponent.class;
		}

		Constructor<?> constructor = null;
		try {
			// Every wrapper class must declare a public constructor taking exactly one Object,
			// because getConstructor finds only public constructors.
			constructor = clazz.getConstructor(new Class[] { Object.class });
		} catch (NoSuchMethodException e) {
			UiBotTrace.exception("CustomAccessibleFactory Create", e);
		} catch (SecurityException e) {
			UiBotTrace.exception("CustomAccessibleFactory Create", e);
		}

		Object result = null;
		try {
			if (constructor != null) {
				// If the wrapper's constructor itself throws, the exception arrives wrapped in
				// InvocationTargetException, is logged, and result stays null.
				result = constructor.newInstance(new Object[] { obj });
			} else {
				UiBotTrace.error("CustomAccessibleContextFactory: Constructor not found");
			}
		} catch (InstantiationException e) {
			UiBotTrace.exception("CustomAccessibleFactory Create", e);
		} catch (IllegalAccessException e) {
			UiBotTrace.exception("CustomAccessibleFactory Create", e);
		} catch (IllegalArgumentException e) {
			UiBotTrace.exception("CustomAccessibleFactory Create", e);
		} catch (InvocationTargetException e) {
			UiBotTrace.exception("CustomAccessibleFactory Create", e);
		}

		if (result != null) {
			UiBotTrace.trace("CustomAccessibleContextFactory: source= " + obj.getClass() + " => created instance=" + result.getClass());
		}

		// Returns null when the constructor was missing or could not be called. The cast assumes
		// the registered classes implement Accessible.
		return (Accessible) result;
	}

}
