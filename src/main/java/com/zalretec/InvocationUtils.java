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

	private static WeakReference cachedAppContext = null;

	protected static AppContext getCachedAppContext() {
		return cachedAppContext != null ? (AppContext) cachedAppContext.get()
				: null;
	}

	protected static void setCachedAppContext(AppContext paramAppContext) {
		cachedAppContext = new WeakReference(paramAppContext);
	}

	protected static AppContext getDefaultAppContext() {
		UiBotTrace.warning("getDefaultAppContext returning the current ThreadGroup's EDT, this may be unsafe for Applets and Oracle Forms in desktop mode");
		return AppContext.getAppContext();
	}

	public static void invokeAndWait(Runnable paramRunnable,
			AccessibleContext paramAccessibleContext) {
		UiBotTrace.trace("Enter invokeAndWait");
		AppContext cachedContext = getCachedAppContext();
		if ((cachedContext != null)
				&& ((EventQueue) cachedContext.get(AppContext.EVENT_QUEUE_KEY)) != null) {
			UiBotTrace.trace("localAppContext1 != null");
			invokeAndWait(paramRunnable, cachedContext);
		} else if (paramAccessibleContext != null) {
			UiBotTrace.trace("paramAccessibleContext != null");
			Component component = UiBotJavaBridgeImpl
					.getComponentFromAccessibleContext(paramAccessibleContext);
			AppContext targetContext = SunToolkit
					.targetToAppContext(component);
			if (targetContext != null)
				setCachedAppContext(targetContext);
			else
				targetContext = getDefaultAppContext();
			invokeAndWait(paramRunnable, targetContext);
		} else {
			UiBotTrace
					.warning("invokeAndWait wihout accessibleContext information");
			invokeAndWait(paramRunnable, getDefaultAppContext());
		}
	}

	private static void invokeAndWait(Runnable paramRunnable, AppContext paramAppContext)
			throws RuntimeException, Error {
		if (paramAppContext == null) {
			UiBotTrace.error("invokeAndWait appContext is null");
			throw new IllegalArgumentException("appContext is null");
		}

		try {
			if (EventQueue.isDispatchThread())
				paramRunnable.run();
			else {
				EventQueue localEventQueue = (EventQueue) paramAppContext
						.get(AppContext.EVENT_QUEUE_KEY);
				Object notifier = new Object();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				InvocationEvent localInvocationEvent = new InvocationEvent(
						toolkit, paramRunnable, notifier,
						true);
				synchronized (notifier) {
					localEventQueue.postEvent(localInvocationEvent);
					notifier.wait();
				}
				Exception localException = localInvocationEvent.getException();
				if (localException != null)
					throw new InvocationTargetException(localException);
			}

		} catch (InvocationTargetException localInvocationTargetException) {
			UiBotTrace.exception("invokeAndWait",
					localInvocationTargetException);
			if ((localInvocationTargetException.getCause() instanceof RuntimeException))
				throw ((RuntimeException) localInvocationTargetException
						.getCause());
			if ((localInvocationTargetException.getCause() instanceof Error))
				throw ((Error) localInvocationTargetException.getCause());
		} catch (InterruptedException localInterruptedException) {
			UiBotTrace.exception("invokeAndWait", localInterruptedException);
			Thread.currentThread().interrupt();
			if ((localInterruptedException.getCause() instanceof RuntimeException))
				throw ((RuntimeException) localInterruptedException.getCause());
			if ((localInterruptedException.getCause() instanceof Error))
				throw ((Error) localInterruptedException.getCause());
		} catch (Error err) {
			UiBotTrace.error("invokeAndWait err "+err );
		}
	}

	public static boolean invokeMethod(Object paramObject, String method,
			Object args, Map<String, Object> retMap) {
		try {
			Class<?> cls = paramObject.getClass();
			Method mtd;
			if (args != null) {
				mtd = cls.getMethod(method, args.getClass());
				if (mtd != null) {
					Object ret = mtd.invoke(paramObject, args);
					retMap.put("retValue", ret);
				} else {
					return false;
				}
			} else {
				mtd = cls.getMethod(method);
				if (mtd != null) {
					Object ret = mtd.invoke(paramObject);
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
