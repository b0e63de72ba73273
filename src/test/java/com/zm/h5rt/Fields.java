/*
 * Reflection helpers that let tests read a private field of an object or class, write a private
 * static field, or call a private static no-argument method.
 */
package com.zm.h5rt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reaches private state and the private calls that the game makes through the runtime. */
public class Fields {
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) throws Exception {
        // Passing a Class means a static field of that class; getDeclaredField finds only fields
        // declared on that exact class, not inherited ones.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // assigns the result.
        return (T) field.get(owner instanceof Class ? null : owner);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because only static fields can be set this way.
        field.set(null, value);
    }

    public static void call(Class<?> type, String name) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(null);
    }
}
