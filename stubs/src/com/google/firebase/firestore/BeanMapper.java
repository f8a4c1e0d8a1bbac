/*
 * Stand-in for Firestore's class mapper: turns values and beans into stored values and stored
 * maps back into beans. A bean property comes from a public getX/isX getter (written) or setX
 * setter (read); its name is the text after the prefix with the leading capitals lower-cased, as
 * Firestore does (getfName -> fName, getPhotoURL -> photoURL). @Exclude members are skipped,
 * unknown stored keys are ignored.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BeanMapper {

    private BeanMapper() {
    }

    /**
     * A copy of the value as the store keeps it: whole numbers as Long, other numbers as Double,
     * dates, lists and maps copied, a bean as the map of its properties.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
            return map;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = propertyName(method, method.getName().startsWith("is") ? "is" : "get");
            if (name == null || method.getParameterTypes().length != 0 || method.getReturnType() == void.class) {
                continue;
            }
            Object propertyValue = invoke(method, value);
            if (propertyValue == null && isServerTimestamp(value.getClass(), name)) {
                propertyValue = FieldValue.serverTimestamp();
            }
            map.put(name, toStored(propertyValue));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toStoredMap(Object value) {
        return (Map<String, Object>) toStored(value);
    }

    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Could not deserialize object. " + type.getName() + " has no no-argument constructor", e);
        }
        for (Method method : type.getMethods()) {
            String name = propertyName(method, "set");
            if (name == null || method.getParameterTypes().length != 1 || !data.containsKey(name)) {
                continue;
            }
            Object value = fromStored(data.get(name), method.getParameterTypes()[0]);
            if (value != null || !method.getParameterTypes()[0].isPrimitive()) {
                invoke(method, bean, value);
            }
        }
        return bean;
    }

    private static Object fromStored(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        return toStored(value);
    }

    /**
     * The property a public, non-static, not excluded accessor with this prefix stands for, or
     * null.
     */
    private static String propertyName(Method method, String prefix) {
        String name = method.getName();
        if (!name.startsWith(prefix) || name.length() == prefix.length()
                || method.getDeclaringClass() == Object.class
                || Modifier.isStatic(method.getModifiers())
                || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        char[] chars = name.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /** @ServerTimestamp sits on the model's own field of the property's name. */
    private static boolean isServerTimestamp(Class<?> type, String name) {
        try {
            return type.getDeclaredField(name).isAnnotationPresent(ServerTimestamp.class);
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException("Could not map property of " + target.getClass().getName() + " through " + method.getName(), e);
        }
    }
}
