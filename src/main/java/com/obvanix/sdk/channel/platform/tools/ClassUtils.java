package com.obvanix.sdk.channel.platform.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers for the parts a channel may or may not carry (doShare, doQQVIP, closeTips,
 * isYSDK). A method is found by its exact parameter types, else by one whose parameters accept
 * them.
 */
public class ClassUtils {

    private static Method getMethod(String className, String method, Class<?>... types) throws Exception {
        Class<?> cls = Class.forName(className);
        try {
            return cls.getMethod(method, types);
        } catch (NoSuchMethodException e) {
            for (Method m : cls.getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (!m.getName().equals(method) || params.length != types.length) {
                    continue;
                }
                boolean match = true;
                for (int i = 0; i < params.length; i++) {
                    if (!params[i].isAssignableFrom(types[i])) {
                        match = false;
                    }
                }
                if (match) {
                    return m;
                }
            }
            throw e;
        }
    }

    public static boolean findMethod(String className, String method, Object[] args, Class<?>... types) {
        try {
            getMethod(className, method, types);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls a static method, or an instance method on a new object made with the no-arg
     * constructor. Returns null when the call fails.
     */
    public static Object invokeMethod(String className, String method, Object[] args, Class<?>... types) {
        try {
            Method m = getMethod(className, method, types);
            Object target = Modifier.isStatic(m.getModifiers()) ? null : Class.forName(className).newInstance();
            return m.invoke(target, args);
        } catch (Exception e) {
            PlatformLog.e(e);
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String method, Object[] args, Class<?>... types) {
        return invokeMethod(className, method, args, types);
    }

    /**
     * The value of a static field; Boolean.FALSE when the class has no such field.
     */
    public static Object getStaticField(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }
}
