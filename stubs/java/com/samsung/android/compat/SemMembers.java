package com.samsung.android.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands in for the Samsung-only members of real android classes (sem* methods and fields,
 * Build.VERSION.SEM_*, SemMenuItem): uses the member by reflection where the platform has it,
 * else gives the neutral value (the one passed, 0, or no-op). A Class target means a static
 * member; a String passed for an enum parameter names the constant.
 */
public final class SemMembers {
    private SemMembers() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T call(Object target, String name, T neutral, Object... args) {
        boolean isStatic = target instanceof Class;
        for (Method m : (isStatic ? (Class<?>) target : target.getClass()).getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] a = args.clone();
            for (int i = 0; i < a.length; i++)
                if (types[i].isEnum() && a[i] instanceof String) a[i] = Enum.valueOf((Class) types[i], (String) a[i]);
            try {
                return (T) m.invoke(isStatic ? null : target, a);
            } catch (IllegalArgumentException e) {
                // not this overload
            } catch (ReflectiveOperationException e) {
                return neutral;
            }
        }
        return neutral;
    }

    /** A void or builder member: returns target, so it fits a statement or a chain. */
    public static <T> T with(T target, String name, Object... args) {
        call(target, name, null, args);
        return target;
    }

    public static int field(Object target, String name) {
        boolean isStatic = target instanceof Class;
        try {
            return (isStatic ? (Class<?>) target : target.getClass()).getField(name).getInt(isStatic ? null : target);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return 0;
        }
    }

    /** target seen as a Samsung interface: itself where it implements it, else each call goes through call(). */
    public static <T> T as(Class<T> iface, Object target) {
        if (target == null || iface.isInstance(target)) return iface.cast(target);
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                (proxy, m, args) -> call(target, m.getName(), null, args == null ? new Object[0] : args)));
    }
}
