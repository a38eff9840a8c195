/*
 * Runs a Runnable on the AWT event dispatch thread of a chosen AppContext and blocks until it
 * finishes; also calls a public method by name through reflection. The public invokeAndWait picks
 * the AppContext, preferring a weakly cached one, then one derived from the component behind an
 * AccessibleContext, then the current thread group's default, and hands it to the private overload
 * that posts the event and waits. The cache is static and shared by all callers, and within this
 * class it is set only when a component's AppContext is found.
 */
package com.zalretec;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.accessibility.AccessibleContext;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

public class InvocationUtils {

	/**
	 * Weak, so a disposed AppContext can be collected; get then returns null and the lookup falls
	 * through to the other branches.
	 */
	private static WeakReference cachedAppContext = null;

	protected static AppContext getCachedAppContext() {
		return cachedAppContext != null ? (AppContext) cachedAppContext.get()
				: null;
	}

	protected static void setCachedAppContext(AppContext appContext) {
		cachedAppContext = new WeakReference(appContext);
	}

	protected static AppContext getDefaultAppContext() {
		UiBotTrace.warning("getDefaultAppContext returning the current ThreadGroup's EDT, this may be unsafe for Applets and Oracle Forms in desktop mode");
		return AppContext.getAppContext();
	}

	public static void invokeAndWait(Runnable runnable,
			AccessibleContext accessibleContext) {
		UiBotTrace.trace("Enter invokeAndWait");
		AppContext cachedContext = getCachedAppContext();
		// A cached context without an event queue is skipped, because the private overload needs
		// that queue to post to.
		if ((cachedContext != null)
				&& cachedContext.get(AppContext.EVENT_QUEUE_KEY) != null) {
			UiBotTrace.trace("cachedContext != null");
			invokeAndWait(runnable, cachedContext);
		} else if (accessibleContext != null) {
			UiBotTrace.trace("accessibleContext != null");
			Component component = UiBotJavaBridgeImpl
					.getComponentFromAccessibleContext(accessibleContext);
			// The AppContext found here is cached so later calls without a context still reach the
			// same event queue.
			AppContext targetContext = SunToolkit
					.targetToAppContext(component);
			if (targetContext != null)
				setCachedAppContext(targetContext);
			else
				targetContext = getDefaultAppContext();
			invokeAndWait(runnable, targetContext);
		} else {
			UiBotTrace
					.warning("invokeAndWait wihout accessibleContext information");
			invokeAndWait(runnable, getDefaultAppContext());
		}
	}

	private static void invokeAndWait(Runnable runnable, AppContext appContext)
			throws RuntimeException, Error {
		if (appContext == null) {
			UiBotTrace.error("invokeAndWait appContext is null");
			throw new IllegalArgumentException("appContext is null");
		}

		try {
			// On the dispatch thread the runnable runs inline; posting and waiting there would
			// block the very thread that must run it.
			if (EventQueue.isDispatchThread())
				runnable.run();
			else {
				EventQueue eventQueue = (EventQueue) appContext
						.get(AppContext.EVENT_QUEUE_KEY);
				Object notifier = new Object();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				// The last argument true makes the event catch what the runnable throws, so it can
				// be read back with getException below.
				InvocationEvent invocationEvent = new InvocationEvent(
						toolkit, runnable, notifier,
						true);
				// The lock is taken before posting, and wait releases it only once this thread is
				// waiting, so the notification the event sends after running cannot be missed.
				synchronized (notifier) {
					eventQueue.postEvent(invocationEvent);
					notifier.wait();
				}
				// A failure inside the runnable is wrapped and rethrown so the handler below can
				// unwrap it: RuntimeExceptions and Errors reach the caller, while checked
				// exceptions are only logged.
				Exception exception = invocationEvent.getException();
				if (exception != null)
					throw new InvocationTargetException(exception);
			}

		} catch (InvocationTargetException ex) {
			UiBotTrace.exception("invokeAndWait",
					ex);
			if (ex.getCause() instanceof RuntimeException)
				throw ((RuntimeException) ex
						.getCause());
			if (ex.getCause() instanceof Error)
				throw ((Error) ex.getCause());
		} catch (InterruptedException ex) {
			UiBotTrace.exception("invokeAndWait", ex);
			// Restores the interrupt flag that wait cleared, so the caller can still see the
			// interruption.
			Thread.currentThread().interrupt();
			if (ex.getCause() instanceof RuntimeException)
				throw ((RuntimeException) ex.getCause());
			if (ex.getCause() instanceof Error)
				throw ((Error) ex.getCause());
		} catch (Error err) {
			UiBotTrace.error("invokeAndWait err "+err );
		}
	}

	/**
	 * Stores the method's return value under the key "retValue" (null for a void method) and
	 * returns true; every reflection failure is logged and yields false.
	 */
	public static boolean invokeMethod(Object object, String method,
			Object args, Map<String, Object> retMap) {
		try {
			Class<?> cls = object.getClass();
			Method mtd;
			if (args != null) {
				// The lookup uses the exact runtime class of args, so for example an Integer
				// argument does not find a method declared with an int or Number parameter, and
				// the call returns false.
				mtd = cls.getMethod(method, args.getClass());
				if (mtd != null) {
					Object ret = mtd.invoke(object, args);
					retMap.put("retValue", ret);
				} else {
					return false;
				}
			} else {
				mtd = cls.getMethod(method);
				if (mtd != null) {
					Object ret = mtd.invoke(object);
					retMap.put("retValue", ret);
				} else {
					return false;
				}
			}

			return true;
		} catch (NoSuchMethodException ex) {
			UiBotTrace
					.error("   no Method: "
							+ method
							+ "("
							+ (args != null ? (args.getClass().getSimpleName() + " p)")
									: ")"));
			return false;
		} catch (IllegalAccessException ex) {
			UiBotTrace.error("   invoke Method "
					+ method
					+ "("
					+ (args != null ? (args.getClass().getSimpleName() + " p) faild:")
							: ") faild: ") + ex.getMessage());
			return false;
		} catch (IllegalArgumentException ex) {
			UiBotTrace.error("   invoke Method "
					+ method
					+ "("
					+ (args != null ? (args.getClass().getSimpleName() + " p) faild:")
							: ") faild: ") + ex.getMessage());
			return false;
		} catch (InvocationTargetException ex) {
			UiBotTrace.error("   invoke Method "
					+ method
					+ "("
					+ (args != null ? (args.getClass().getSimpleName() + " p) faild:")
							: ") faild: ") + ex.getMessage());
			return false;
		}
	}
}
