// Stand-in for the Firebase Realtime Database client's value mapping: Java values to tree nodes
// (InMemoryStore) and tree nodes back to Java values, with objects mapped through their public
// getters/setters and fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {
    }

    /** null, a leaf (String, Long, Double, Boolean) or a TreeMap of children; empty maps are null. */
    static Object toNode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                return ((Number) v).longValue();
            }
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> m = new TreeMap<>(InMemoryStore.KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Only Maps with String keys are supported, found " + e.getKey());
                }
                put(m, (String) e.getKey(), e.getValue());
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) put(m, String.valueOf(i++), o);
        } else if (v.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else if (v instanceof Character) {
            throw new DatabaseException("Serializing Characters is not supported, please use Strings instead");
        } else {
            Map<String, Object> props = properties(v);
            for (Map.Entry<String, Object> e : props.entrySet()) put(m, e.getKey(), e.getValue());
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(TreeMap<String, Object> m, String key, Object value) {
        if (key.isEmpty() || key.contains("/")) throw new DatabaseException("Invalid key in object: " + key);
        InMemoryStore.validateKey(key, key);
        Object node = toNode(value);
        if (node != null) m.put(key, node);
    }

    /** The public getters (getX, isX) and public fields of a plain Java object, by property name. */
    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName(), prop = null;
                if (n.startsWith("get") && n.length() > 3) prop = n.substring(3);
                else if (n.startsWith("is") && n.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) prop = n.substring(2);
                if (prop == null) continue;
                out.put(Character.toLowerCase(prop.charAt(0)) + prop.substring(1), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                if (!out.containsKey(f.getName())) out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't read the properties of " + bean.getClass().getName(), e);
        }
        if (out.isEmpty()) throw new DatabaseException("No properties to serialize found on class " + bean.getClass().getName());
        return out;
    }

    /** Tree node to Java: LinkedHashMap in key order, ArrayList when the keys are "0".."n-1". */
    static Object toJava(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<?, ?> m = (TreeMap<?, ?>) node;
        boolean list = true;
        int i = 0;
        for (Object k : m.keySet()) {
            if (!k.equals(String.valueOf(i++))) {
                list = false;
                break;
            }
        }
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object v : m.values()) out.add(toJava(v));
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toJava(e.getValue()));
        return out;
    }

    /** A Java value (as toJava gives) as the given class, like DataSnapshot.getValue(Class). */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object v, Class<T> type) {
        if (v == null) return null;
        Class<?> boxed = box(type);
        if (boxed.isInstance(v)) return (T) v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (boxed == Long.class) return (T) Long.valueOf(n.longValue());
            if (boxed == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (boxed == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (boxed == Float.class) return (T) Float.valueOf(n.floatValue());
            if (boxed == Short.class) return (T) Short.valueOf(n.shortValue());
        }
        if (type.isEnum() && v instanceof String) {
            return (T) Enum.valueOf(type.asSubclass(Enum.class), (String) v);
        }
        if (v instanceof Map && !type.isInterface() && !type.isPrimitive()
                && !Number.class.isAssignableFrom(boxed) && boxed != String.class && boxed != Boolean.class) {
            return toBean((Map<String, Object>) v, type);
        }
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == long.class) return Long.class;
        if (t == int.class) return Integer.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == boolean.class) return Boolean.class;
        return t;
    }

    private static <T> T toBean(Map<String, Object> map, Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            T bean = c.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method found = null;
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) found = m;
                }
                if (found != null) {
                    found.invoke(bean, convert(e.getValue(), found.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = type.getField(key);
                    if (!Modifier.isStatic(f.getModifiers())) f.set(bean, convert(e.getValue(), f.getType()));
                } catch (NoSuchFieldException ignored) {
                    // Unknown properties are skipped.
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + type.getName()
                    + " (it needs a constructor without arguments)", e);
        }
    }
}
