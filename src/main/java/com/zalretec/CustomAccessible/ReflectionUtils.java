package com.zalretec.CustomAccessible;

import com.zalretec.UiBotTrace;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection utility used to invoke a method or get a object field
 */
public class ReflectionUtils {
	/**
	 * Used for no-argument lookups so getMethod and getDeclaredMethod receive zero parameter
	 * types.
	 */
	private static final Class<?>[] EMPTY_CLASS_PARAMETERS = new Class[0];

	public static Object callMethod(Object source, String methodName) {
		// The null is taken as the args array itself, so the method is looked up and invoked with
		// no arguments.
		return callMethod(source, methodName, null);
	}

	public static Object callDeclaredMethod(Object source, String methodName) {
		return callDeclaredMethod(source, methodName, null);
	}

	/**
	 * Invoke a method by reflection
	 * 
	 * @param source
	 *            : the component to invoke for the method
	 * @param methodName
	 *            : the name of the method to invoke
	 * @param args
	 *            : optional arguments
	 * @return the result of the method
	 */
	public static Object callMethod(Object source, String methodName, Object... args) {
		if (source == null) {
			UiBotTrace.error("Reflection to call method " + methodName + ", can't run, source is null");
			return null;
		}
		// Number wrappers become primitive types here, so an Integer argument first looks for an
		// int parameter.
		Class<?>[] argTypes = getArgTypes(args);
		Method method = getMethod(source, methodName, argTypes);
		return invokeMethod(source, method, args);
	}

	/**
	 * Invoke a method by reflection (declared)
	 * 
	 * @param source
	 *            : the component to invoke for the method
	 * @param methodName
	 *            : the name of the method to invoke
	 * @param args
	 *            : optional arguments
	 * @return the result of the method
	 */
	public static Object callDeclaredMethod(Object source, String methodName, Object[] args) {
		if (source == null) {
			UiBotTrace.error("Reflection to call declared method " + methodName + ", can't run, source is null");
			return null;
		}
		Class<?>[] argTypes = getArgTypes(args);
		Method method = getDeclaredMethod(source, methodName, argTypes);
		return invokeMethod(source, method, args);
	}

	/**
	 * Load a method on the object
	 * 
	 * @param source
	 *            : the source object
	 * @param methodName
	 *            : the method name
	 * @param argTypes
	 *            : the types of arguments
	 * @return the method if found otherwise null
	 */
	protected static Method getMethod(Object source, String methodName, Class<?>[] argTypes) {
		Method method = null;
		try {
			// First try get method
			try {
				method = source.getClass().getMethod(methodName, argTypes);
			} catch (NoSuchMethodException e) {
			}

			// Then try to find the method but looking as polymorphism
			if (method == null) {
				// Fallback over public methods, including inherited ones, choosing the cheapest
				// assignment-compatible overload.
				method = getMatchingMethod(source.getClass().getMethods(), methodName, argTypes);
			}
		} catch (SecurityException e) {
			UiBotTrace.exception("Reflection getMethod", e);
		} catch (NoSuchMethodException e) {
			UiBotTrace.exception("Reflection getMethod", e);
		}
		return method;
	}

	/**
	 * Load a method on the object (can be accessible)
	 * 
	 * @param source
	 *            : the source object
	 * @param methodName
	 *            : the method name
	 * @param argTypes
	 *            : the types of arguments
	 * @return the method if found otherwise null
	 */
	protected static Method getDeclaredMethod(Object source, String methodName, Class<?>[] argTypes) {
		Method method = null;
		try {
			// First try get declared method
			try {
				// getDeclaredMethod covers only the runtime class's own methods. A method declared
				// in a superclass is not found by this path.
				method = source.getClass().getDeclaredMethod(methodName, argTypes);
			} catch (NoSuchMethodException e) {
			}

			// Then try to find the method but looking as polymorphism
			if (method == null) {
				method = getMatchingMethod(source.getClass().getDeclaredMethods(), methodName, argTypes);
			}

			if (method != null) {
				// Needed to reach private and protected methods.
				method.setAccessible(true);
			}
		} catch (SecurityException e) {
			UiBotTrace.exception("Reflection getDeclaredMethod", e);
		} catch (NoSuchMethodException e) {
			UiBotTrace.exception("Reflection getDeclaredMethod", e);
		}
		return method;
	}

	/**
	 * Run the method with arguments
	 * 
	 * @param source
	 *            : source of the method
	 * @param method
	 *            : the method to execute (to get with getMethod or
	 *            getDeclaredMethod)
	 * @param args
	 *            : the arguments of the method
	 * @return the result of the method or null
	 */
	protected static Object invokeMethod(Object source, Method method, Object[] args) {
		try {
			Object result = null;
			if (method != null) {
				// Also set for public methods, which can otherwise fail when declared in a
				// non-public class.
				method.setAccessible(true);
				result = method.invoke(source, args);
			}
			return result;
		} catch (IllegalArgumentException e) {
			UiBotTrace.exception("Reflection invokeMethod", e);
		} catch (IllegalAccessException e) {
			UiBotTrace.exception("Reflection invokeMethod", e);
		} catch (InvocationTargetException e) {
			// The called method threw; only its cause is logged. All failures return null, which
			// cannot be told apart from a method that returned null.
			UiBotTrace.error("Reflection invoke method exception: " + e.getCause());
		} catch (Exception e) {
			UiBotTrace.error("Reflection invoke method exception: " + method.getName() + " on class: " + source.getClass() + " ex: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Get the type for each arguments
	 * 
	 * @param args
	 *            : the optional arguments
	 * @return the type for each arguments
	 */
	protected static Class<?>[] getArgTypes(Object[] args) {
		Class<?>[] argTypes = null;
		if (args != null) {
			argTypes = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				// a null argument has no type: it matches any reference parameter
				Class<?> argClass = (args[i] != null) ? args[i].getClass() : null;
				// Only Number subclasses are unboxed. Boolean and Character stay wrapped and are
				// matched later by the boxing check. A Number that is not a primitive wrapper,
				// such as BigDecimal, maps to null here and is then treated like a null argument.
				if (argClass != null && Number.class.isAssignableFrom(argClass)) {
					argClass = getPrimitiveType(argClass);
				}
				argTypes[i] = argClass;
			}
		} else {
			// A null args array means no arguments.
			argTypes = EMPTY_CLASS_PARAMETERS;
		}
		return argTypes;
	}

	/**
	 * Get a field on the source object
	 * 
	 * @param source
	 *            : the source object
	 * @param fieldName
	 *            : the name of the field to extract
	 * @return the value of the field otherwise null
	 */
	public static Object getDeclaredField(Object source, String fieldName) {
		Field field = null;
		try {
			// Only fields declared on the runtime class itself are found, not inherited ones.
			// source must not be null.
			field = source.getClass().getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			UiBotTrace.exception("Reflection getDeclaredField", e);
		} catch (SecurityException e) {
			UiBotTrace.exception("Reflection getDeclaredField", e);
		}

		if (field != null) {
			try {
				field.setAccessible(true);
				return field.get(source);
			} catch (IllegalArgumentException e) {
				UiBotTrace.exception("Reflection getDeclaredField", e);
			} catch (IllegalAccessException e) {
				UiBotTrace.exception("Reflection getDeclaredField", e);
			} catch (SecurityException e) {
				UiBotTrace.exception("Reflection getDeclaredField", e);
			}
		}

		// Reached for a missing field and for every access failure.
		UiBotTrace.error("Reflection getDeclaredField field not found: " + fieldName + " class: " + source.getClass());
		return null;
	}

	/*
	 * Search for the method with the same number of parameters and where the
	 * types of the parameters are "assignment-compatible" with the parameter
	 * types of the method. This method will use the transformation with the
	 * lowest cost.
	 */
	protected static Method getMatchingMethod(Method[] methods, String methodName, Class<?>[] argTypes) throws NoSuchMethodException {
		// argTypes must not be null; callers pass an empty array for no arguments.
		int argCount = argTypes.length;
		Method bestFitMethod = null;
		// The strict comparison means that on equal cost the earlier method in the array wins.
		float bestFitCost = Float.MAX_VALUE;
		float transformationCost = Float.MAX_VALUE;

		int methodCount = methods.length;
		for (int index = 0; index < methodCount; index++) {

			if (methods[index].getName().equals(methodName)) {
				Class<?>[] paramTypes = methods[index].getParameterTypes();
				int paramCount = paramTypes.length;

				if (paramCount == argCount) {
					boolean suitableMethod = true;
					for (int i = 0; i < paramCount; i++) {
						if (!isAssignmentCompatible(paramTypes[i], argTypes[i])) {
							suitableMethod = false;
							break;
						}
					}
					if (suitableMethod) {
						// Example: an Integer argument, typed int, costs 0 for an int parameter,
						// 0.25 for Comparable, 1 for Number and 2 for Object.
						transformationCost = getTotalTransformationCost(argTypes, methods[index].getParameterTypes());
						if (transformationCost < bestFitCost) {
							bestFitMethod = methods[index];
							bestFitCost = transformationCost;
						}
					}
				}
			}
		}
		if (bestFitMethod == null) {
			throw new NoSuchMethodException();
		}
		return bestFitMethod;
	}

	/*
	 * Return true if the given parameter type is "assignment-compatible" with
	 * the argument class.
	 */
	protected final static boolean isAssignmentCompatible(Class<?> parameterType, Class<?> argumentType) {
		if (argumentType == null) {
			// A null argument fits any reference parameter but no primitive one.
			return !parameterType.isPrimitive();
		}

		// Check for identity or widening reference conversion
		if (parameterType.isAssignableFrom(argumentType)) {
			return true;
		}

		// A boxed number stands as its primitive type: its wrapper may be widened
		if (argumentType.isPrimitive()) {
			// There is no primitive widening: an int argument matches int, Integer, Number or
			// Object, but not long.
			return parameterType.isAssignableFrom(getPrimitiveWrapper(argumentType));
		}

		// Check for boxing conversion. Note that
		// actual parameters cannot be primitives.
		if (parameterType.isPrimitive()) {
			// Argument Class is not a primitive Class,
			// so reverse the order of the assignability test.
			Class<?> parameterWrapperClass = getPrimitiveWrapper(parameterType);
			if (parameterWrapperClass != null) {
				// A Boolean or Character argument matches only its own primitive.
				return parameterWrapperClass.equals(argumentType);
			}
		}
		return false;
	}

	/*
	 * Returns the wrapper for the given primitive type or returns null if the
	 * type is not primitive.
	 */
	protected static Class<?> getPrimitiveWrapper(Class<?> primitiveType) {
		if (boolean.class.equals(primitiveType)) {
			return Boolean.class;
		} else if (float.class.equals(primitiveType)) {
			return Float.class;
		} else if (long.class.equals(primitiveType)) {
			return Long.class;
		} else if (int.class.equals(primitiveType)) {
			return Integer.class;
		} else if (short.class.equals(primitiveType)) {
			return Short.class;
		} else if (byte.class.equals(primitiveType)) {
			return Byte.class;
		} else if (double.class.equals(primitiveType)) {
			return Double.class;
		} else if (char.class.equals(primitiveType)) {
			return Character.class;
		} else {
			return null;
		}
	}

	/*
	 * Returns the primitive type for the given wrapper type or returns null if
	 * the type is not a wrapper.
	 */
	protected static Class<?> getPrimitiveType(Class<?> wrapperType) {
		if (Boolean.class.equals(wrapperType)) {
			return boolean.class;
		} else if (Float.class.equals(wrapperType)) {
			return float.class;
		} else if (Long.class.equals(wrapperType)) {
			return long.class;
		} else if (Integer.class.equals(wrapperType)) {
			return int.class;
		} else if (Short.class.equals(wrapperType)) {
			return short.class;
		} else if (Byte.class.equals(wrapperType)) {
			return byte.class;
		} else if (Double.class.equals(wrapperType)) {
			return double.class;
		} else if (Character.class.equals(wrapperType)) {
			return char.class;
		} else {
			return null;
		}
	}

	/*
	 * Determines the cost of converting the given argument types into the given
	 * parameter types using the transformation with the lowest cost.
	 */
	protected static float getTotalTransformationCost(Class<?>[] srcArgs, Class<?>[] destArgs) {
		float totalCost = 0.0f;
		// destArgs must be at least as long as srcArgs.
		for (int i = 0; i < srcArgs.length; i++) {
			Class<?> srcClass = srcArgs[i], destClass = destArgs[i];
			totalCost += getObjectTransformationCost(srcClass, destClass);
		}
		return totalCost;
	}

	/*
	 * Returns the cost of transforming an Object of the argument type to an
	 * Object of the parameter type using standard Java polymorphism rules.
	 */
	protected static float getObjectTransformationCost(Class<?> srcType, Class<?> destType) {
		float cost = 0.0f;
		// A primitive argument for a reference parameter is costed as its wrapper class.
		if (srcType != null && srcType.isPrimitive() && !destType.isPrimitive()) {
			srcType = getPrimitiveWrapper(srcType);
		}
		while (srcType != null && !destType.equals(srcType)) {
			// An interface match adds 0.25 and ends the walk, so it always ranks above going up
			// one superclass.
			if (destType.isInterface() && isAssignmentCompatible(destType, srcType)) {
				cost += 0.25f;
				break;
			}
			// Each step up the superclass chain costs 1.
			cost++;
			srcType = srcType.getSuperclass();
		}
		// A null argument, or a walk that passed Object without a match, adds 1. A null argument
		// therefore costs 1 for any reference parameter.
		if (srcType == null) {
			cost += 1.0f;
		}
		return cost;
	}
}
