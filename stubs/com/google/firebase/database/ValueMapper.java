// Local stand-in for the Firebase Realtime Database object mapping: turns app values (strings,
// numbers, booleans, maps, lists, enums and bean-style model classes, such as Kotlin classes with
// var properties) into tree nodes, and nodes back into plain values or into a requested class.
// Numbers are stored as Long when whole, else Double, and converted to the type a property needs.
package com.google.firebase.database;

import android.util.Log;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class ValueMapper {
    private static final Map<Class<?>, Map<String, Property>> BEANS = new ConcurrentHashMap<>();

    private ValueMapper() {
    }

    /** One stored property of a model class: how it is read and how it is set. */
    private static final class Property {
        Method getter;
        Method setter;
        Field field;
        boolean readable;
        boolean writable;

        Object read(Object target) throws ReflectiveOperationException {
            return getter != null ? getter.invoke(target) : field.get(target);
        }

        Type type() {
            return setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
        }

        void write(Object target, Object value) throws ReflectiveOperationException {
            if (setter != null) {
                setter.invoke(target, value);
            } else {
                field.set(target, value);
            }
        }
    }

    // ---- app value -> node ----

    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        // Characters become one-letter strings here, while the real Firebase mapper rejects them
        // with "Characters are not supported, please use Strings".
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && map.containsKey(".sv")) {
                if ("timestamp".equals(map.get(".sv"))) {
                    return System.currentTimeMillis();
                }
                throw new DatabaseException("Unknown server value: " + map.get(".sv"));
            }
            TreeMap<String, Object> node = LocalDatabase.newMap();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String) || !LocalDatabase.validKey((String) e.getKey())) {
                    throw new DatabaseException("Invalid key: " + e.getKey()
                            + ". Keys must be non-empty strings without '/', '.', '#', '$', '[', or ']'");
                }
                putChild(node, (String) e.getKey(), toNode(e.getValue()));
            }
            return node.isEmpty() ? null : node;
        }
        // Any Collection or object array becomes children keyed "0", "1", and so on; the real
        // Firebase mapper serializes only Lists and throws for other Collections and for every
        // array type.
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            TreeMap<String, Object> node = LocalDatabase.newMap();
            int i = 0;
            for (Object item : items) {
                putChild(node, String.valueOf(i++), toNode(item));
            }
            return node.isEmpty() ? null : node;
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing arrays of primitives is not supported: " + value.getClass());
        }
        TreeMap<String, Object> node = LocalDatabase.newMap();
        for (Map.Entry<String, Property> e : bean(value.getClass()).entrySet()) {
            if (e.getValue().readable) {
                try {
                    putChild(node, e.getKey(), toNode(e.getValue().read(value)));
                } catch (ReflectiveOperationException ex) {
                    throw new DatabaseException("Can't read property " + e.getKey() + " of " + value.getClass().getName(), ex);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    private static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        double d = n.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new DatabaseException("Invalid number: " + d);
        }
        if (d == Math.rint(d) && Math.abs(d) <= 9007199254740992.0 && !(d == 0 && 1 / d < 0)) {
            return (long) d;
        }
        return d;
    }

    // ---- node -> plain value or class ----

    static Object toPlain(Object node) {
        // A child map always comes back as a HashMap keyed by strings; real Firebase getValue()
        // returns a List when the keys are integers forming a dense enough array, so a list
        // written here reads back as a map.
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromNode(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Type type) {
        Type[] args = null;
        if (type instanceof ParameterizedType) {
            args = ((ParameterizedType) type).getActualTypeArguments();
            type = ((ParameterizedType) type).getRawType();
        } else if (type instanceof WildcardType) {
            return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable) {
            type = Object.class;
        }
        if (!(type instanceof Class)) {
            throw new DatabaseException("Unsupported type: " + type);
        }
        Class<?> c = box((Class<?>) type);
        if (node == null) {
            return null;
        }
        if (c == Object.class) {
            return toPlain(node);
        }
        if (c == String.class || c == Boolean.class) {
            if (!c.isInstance(node)) {
                throw mismatch(node, c);
            }
            return node;
        }
        if (Number.class.isAssignableFrom(c)) {
            return convertNumber(node, c);
        }
        if (c.isEnum()) {
            if (!(node instanceof String)) {
                throw mismatch(node, c);
            }
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(node)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
        }
        if (!(node instanceof Map)) {
            throw mismatch(node, c);
        }
        Map<?, ?> map = (Map<?, ?>) node;
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = c.isAssignableFrom(HashMap.class) ? new HashMap<>() : newInstance(c);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.put((String) e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
            }
            return out;
        }
        // A collection is filled from the values of any child map, whatever its keys; real
        // Firebase throws when a List is asked for and the stored value is a map with non-integer
        // keys.
        if (Collection.class.isAssignableFrom(c)) {
            Collection<Object> out = c.isAssignableFrom(ArrayList.class) ? new ArrayList<>()
                    : c.isAssignableFrom(HashSet.class) ? new HashSet<>() : newInstance(c);
            for (Object item : map.values()) {
                out.add(convert(item, args != null ? args[0] : Object.class));
            }
            return out;
        }
        Object target = newInstance(c);
        Map<String, Property> properties = bean(c);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Property p = properties.get(e.getKey());
            if (p == null || !p.writable) {
                if (!c.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w("LocalDatabase", "No setter/field for " + e.getKey() + " found on class " + c.getName());
                }
                continue;
            }
            try {
                p.write(target, convert(e.getValue(), p.type()));
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Can't set property " + e.getKey() + " of " + c.getName(), ex);
            }
        }
        return target;
    }

    private static Object convertNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) {
            throw mismatch(node, c);
        }
        Number n = (Number) node;
        if (c == Double.class || c == Float.class) {
            return c == Double.class ? (Object) n.doubleValue() : (Object) n.floatValue();
        }
        if (c == Number.class) {
            return n;
        }
        double d = n.doubleValue();
        long l = n.longValue();
        if (c == Long.class) {
            if (n instanceof Double && (d < Long.MIN_VALUE || d > Long.MAX_VALUE)) {
                throw mismatch(node, c);
            }
            return l;
        }
        long min = c == Integer.class ? Integer.MIN_VALUE : c == Short.class ? Short.MIN_VALUE : Byte.MIN_VALUE;
        long max = c == Integer.class ? Integer.MAX_VALUE : c == Short.class ? Short.MAX_VALUE : Byte.MAX_VALUE;
        if (d < min || d > max || c != Integer.class && c != Short.class && c != Byte.class) {
            throw mismatch(node, c);
        }
        return c == Integer.class ? (Object) (int) l : c == Short.class ? (Object) (short) l : (Object) (byte) l;
    }

    private static DatabaseException mismatch(Object node, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + c.getName());
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == long.class) {
            return Long.class;
        }
        if (c == int.class) {
            return Integer.class;
        }
        if (c == double.class) {
            return Double.class;
        }
        if (c == boolean.class) {
            return Boolean.class;
        }
        if (c == float.class) {
            return Float.class;
        }
        if (c == short.class) {
            return Short.class;
        }
        return c == byte.class ? Byte.class : c;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return (T) ctor.newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.", ex);
        }
    }

    // ---- model classes ----

    /**
     * The stored properties of a class: each declared instance field with its Kotlin-style
     * accessors (getX/setX, or isX/setX for names like "isX"), or the field itself when public;
     * plus public getters with no field. @Exclude on the field, getter or setter leaves it out.
     */
    private static Map<String, Property> bean(Class<?> c) {
        Map<String, Property> cached = BEANS.get(c);
        if (cached != null) {
            return cached;
        }
        // @PropertyName is never looked at, so properties keep their field or getter-derived
        // names; the real Firebase mapper renames a property to the name given in that annotation.
        Map<String, Property> props = new LinkedHashMap<>();
        List<Method> claimed = new ArrayList<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                String name = f.getName();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || props.containsKey(name)) {
                    continue;
                }
                Property p = new Property();
                String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // The key is the field name itself, so a Kotlin field "isActive" is stored under
                // "isActive"; the real Firebase mapper names properties from getters, so
                // isActive() is stored under "active".
                boolean isStyle = name.length() > 2 && name.startsWith("is") && !Character.isLowerCase(name.charAt(2));
                p.getter = method(c, 0, "get" + cap, isStyle ? name : null, "is" + cap);
                p.setter = method(c, 1, "set" + cap, isStyle ? "set" + name.substring(2) : null, null);
                claimed.add(p.getter);
                p.field = Modifier.isPublic(mod) && !Modifier.isFinal(mod) ? f : null;
                boolean fieldExcluded = f.isAnnotationPresent(Exclude.class);
                boolean getterExcluded = p.getter != null && p.getter.isAnnotationPresent(Exclude.class);
                boolean setterExcluded = p.setter != null && p.setter.isAnnotationPresent(Exclude.class);
                p.readable = !fieldExcluded && !getterExcluded && (p.getter != null || Modifier.isPublic(mod));
                p.writable = !fieldExcluded && !setterExcluded && (p.setter != null || p.field != null);
                if (Modifier.isPublic(mod) && p.getter == null) {
                    p.field = f;
                }
                if (p.readable || p.writable) {
                    props.put(name, p);
                }
            }
        }
        for (Method m : c.getMethods()) {
            String n = m.getName();
            boolean get = n.startsWith("get") && n.length() > 3;
            boolean is = n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
            if ((!get && !is) || m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class
                    || m.isAnnotationPresent(Exclude.class) || claimed.contains(m)) {
                continue;
            }
            String rest = n.substring(get ? 3 : 2);
            int upper = 0;
            while (upper < rest.length() && Character.isUpperCase(rest.charAt(upper))) {
                upper++;
            }
            String name = rest.substring(0, Math.max(upper, 1)).toLowerCase() + rest.substring(Math.max(upper, 1));
            if (!props.containsKey(name)) {
                Property p = new Property();
                p.getter = m;
                p.readable = true;
                props.put(name, p);
            }
        }
        BEANS.put(c, props);
        return props;
    }

    private static Method method(Class<?> c, int params, String a, String b, String d) {
        for (Method m : c.getMethods()) {
            String n = m.getName();
            if (m.getParameterCount() == params && !Modifier.isStatic(m.getModifiers())
                    && (n.equals(a) || n.equals(b) || n.equals(d))) {
                return m;
            }
        }
        return null;
    }
}
