/*
 * Looks up methods and fields by name, including private and inherited ones. Each lookup climbs
 * the superclass chain and returns the first declared match with its access check turned off.
 * findMethod and findField start from an object's runtime class, while findFieldByClassName loads
 * a class by name first. If no class in the chain declares the member, an exception naming the
 * member and the starting class is thrown.
 */
package com.zenralix.pslocker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectionUtils {
    /**
     * target must be non-null. Parameter types must match the declaration exactly, and a subclass
     * declaration hides a superclass one with the same signature. Interfaces are not searched.
     */
    public static Method findMethod(Object target, String methodName, Class<?>... parameters) throws NoSuchMethodException {
        Class<?> clazz = target.getClass();
        while (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameters);
                if (method.isAccessible()) {
                    return method;
                }
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Not declared here, so the search moves to the parent class. After Object the
                // class is null and the loop ends.
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList((Object[]) parameters) + " not found in " + target.getClass());
    }

    /**
     * Like findMethod, but matches by name alone, so the field declared lowest in the hierarchy
     * wins.
     */
    public static Field findField(Object target, String fieldName) throws NoSuchFieldException {
        Class<?> clazz = target.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (field.isAccessible()) {
                    return field;
                }
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + target.getClass());
    }

    public static Field findFieldByClassName(String className, String fieldName) throws NoSuchFieldException, ClassNotFoundException {
        // Class.forName loads and initializes the class, and throws ClassNotFoundException if it
        // cannot be found.
        Class<?> clazz = Class.forName(className);
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (field.isAccessible()) {
                    return field;
                }
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + className);
    }
}
