package com.brarofen.base.reflect;

import java.lang.reflect.Method;

/**
 * Calls a public method by name, for APIs that only some platform versions have.
 */
public class JavaCalls {

  /**
   * Calls {@code methodName} on {@code receiver} with the given arguments; primitive parameters
   * match their boxed arguments. Returns the method's result, or null when no such method exists
   * or the call fails.
   */
  @SuppressWarnings("unchecked")
  public static <T> T callMethod(Object receiver, String methodName, Object... args) {
    for (Method method : receiver.getClass().getMethods()) {
      if (method.getName().equals(methodName) && matches(method.getParameterTypes(), args)) {
        try {
          return (T) method.invoke(receiver, args);
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    return null;
  }

  private static boolean matches(Class<?>[] types, Object[] args) {
    if (types.length != args.length) {
      return false;
    }
    for (int i = 0; i < types.length; i++) {
      if (args[i] != null && !box(types[i]).isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  private static Class<?> box(Class<?> type) {
    if (!type.isPrimitive()) {
      return type;
    }
    if (type == boolean.class) return Boolean.class;
    if (type == int.class) return Integer.class;
    if (type == long.class) return Long.class;
    if (type == float.class) return Float.class;
    if (type == double.class) return Double.class;
    if (type == byte.class) return Byte.class;
    if (type == short.class) return Short.class;
    return Character.class;
  }
}
