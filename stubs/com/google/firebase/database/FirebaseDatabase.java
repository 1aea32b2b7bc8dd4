// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON tree for the
// process, with listeners called back on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * No server or disk is involved: onCancelled is never called on any listener, and every callback,
 * transactions included, runs on the main looper.
 */
@SuppressWarnings("unchecked")
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Immutable once stored: writes copy the maps along the written path. */
    private volatile Object root;
    private final List<Registration> registrations = new ArrayList<>();
    boolean persistenceEnabled;

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Only stores the flag: nothing is persisted and the call order is not checked, whereas
     * Firebase throws a DatabaseException if this is called after the database has first been
     * used.
     */
    public void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    // ---- listeners ----

    synchronized void listen(Query q, ValueEventListener v, ChildEventListener c, boolean once) {
        Registration r = new Registration(q, v, c, once);
        registrations.add(r);
        dispatch(r, null, root, true);
    }

    /**
     * Drops the listener from every registration, whatever query it was added through; Firebase
     * removes it only from the query that removeEventListener was called on.
     */
    synchronized void unlisten(Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.value == listener || r.child == listener) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void post(final Registration r, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FirebaseDatabase.this) {
                if (!r.active) return;
                if (r.once) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
            event.run();
        });
    }

    /** Posts the events a registration hears when the tree goes from oldRoot to newRoot. */
    private void dispatch(final Registration r, Object oldRoot, Object newRoot, boolean initial) {
        final Query q = r.query;
        Object o = at(oldRoot, q.path), n = at(newRoot, q.path);
        if (!initial && o == n) return;
        o = q.view(o);
        n = q.view(n);
        final DatabaseReference ref = q.getRef();
        if (r.value != null) {
            if (initial || !Objects.equals(o, n)) {
                final DataSnapshot s = new DataSnapshot(ref, n);
                post(r, () -> r.value.onDataChange(s));
            }
            return;
        }
        final ChildEventListener l = r.child;
        Map<String, Object> om = o instanceof Map ? (Map<String, Object>) o : Collections.emptyMap();
        Map<String, Object> nm = n instanceof Map ? (Map<String, Object>) n : Collections.emptyMap();
        List<String> ok = q.order(o), nk = q.order(n);
        List<String> oldCommon = new ArrayList<>(), newCommon = new ArrayList<>();
        for (String k : ok) {
            if (nm.containsKey(k)) {
                oldCommon.add(k);
                continue;
            }
            final DataSnapshot s = new DataSnapshot(ref.child(k), om.get(k));
            post(r, () -> l.onChildRemoved(s));
        }
        for (String k : nk) {
            if (om.containsKey(k)) {
                newCommon.add(k);
                continue;
            }
            final DataSnapshot s = new DataSnapshot(ref.child(k), nm.get(k));
            final String prev = previous(nk, k);
            post(r, () -> l.onChildAdded(s, prev));
        }
        List<String> changed = new ArrayList<>();
        for (String k : newCommon) {
            if (Objects.equals(om.get(k), nm.get(k))) continue;
            changed.add(k);
            if (q.orderBy != null
                    && !Objects.equals(at(om.get(k), q.orderBy), at(nm.get(k), q.orderBy))
                    && !Objects.equals(previous(oldCommon, k), previous(newCommon, k))) {
                final DataSnapshot s = new DataSnapshot(ref.child(k), nm.get(k));
                final String prev = previous(nk, k);
                post(r, () -> l.onChildMoved(s, prev));
            }
        }
        for (String k : changed) {
            final DataSnapshot s = new DataSnapshot(ref.child(k), nm.get(k));
            final String prev = previous(nk, k);
            post(r, () -> l.onChildChanged(s, prev));
        }
    }

    private static String previous(List<String> keys, String key) {
        int i = keys.indexOf(key);
        return i > 0 ? keys.get(i - 1) : null;
    }

    // ---- writes ----

    /** Sets each absolute path to its value in one step, then notifies the listeners. */
    synchronized void write(Map<String, Object> values) {
        long now = System.currentTimeMillis();
        Object old = root, next = root;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String p = e.getKey();
            next = put(next, p.isEmpty() ? new String[0] : p.split("/"), 0, normalize(e.getValue(), now));
        }
        root = next;
        for (Registration r : new ArrayList<>(registrations)) dispatch(r, old, next, false);
    }

    /**
     * Calls doTransaction exactly once, on the main looper, with the stored value; Firebase runs
     * it on a background thread and may call it repeatedly, first with a cached or null value,
     * until the server accepts the commit.
     */
    void transaction(final DatabaseReference ref, final Transaction.Handler handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MutableData data = new MutableData(at(root, ref.path));
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                handler.onComplete(new DatabaseError(String.valueOf(e)), false,
                        new DataSnapshot(ref, at(root, ref.path)));
                return;
            }
            boolean committed = result != null && result.isSuccess();
            if (committed) write(Collections.singletonMap(ref.path, result.data.value));
            handler.onComplete(null, committed, new DataSnapshot(ref, at(root, ref.path)));
        });
    }

    // ---- tree helpers ----

    static Map<String, Object> newNode() {
        return new TreeMap<>(FirebaseDatabase::compareKeys);
    }

    /** base and rel joined with '/', without empty segments. */
    static String join(String base, String rel) {
        StringBuilder sb = new StringBuilder();
        for (String part : (base + "/" + rel).split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    static Object at(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String part : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    private static Object put(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        Map<String, Object> m = newNode();
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object child = put(m.get(parts[i]), parts, i + 1, value);
        if (child == null) m.remove(parts[i]);
        else m.put(parts[i], child);
        return m.isEmpty() ? null : m;
    }

    /** Converts a written value to tree form: maps, String, Long, Double, Boolean; null if empty. */
    static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> m = newNode();
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = normalize(e.getValue(), now);
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
        } else if (v instanceof Collection || v.getClass().isArray()) {
            // Throws for any Collection, whereas Firebase accepts a List and stores it as a map
            // keyed 0, 1, 2 and so on.
            throw new DatabaseException("Lists are not supported: " + v.getClass().getName());
        } else {
            try {
                // Reads only public instance fields; Firebase's mapper also reads getter methods.
                for (Field f : v.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    Object c = normalize(f.get(v), now);
                    if (c != null) m.put(f.getName(), c);
                }
            } catch (IllegalAccessException e) {
                throw new DatabaseException(e.toString());
            }
        }
        return m.isEmpty() ? null : m;
    }

    /** A mutable deep copy of a tree value, safe to hand to the app. */
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
            m.put(e.getKey(), copy(e.getValue()));
        }
        return m;
    }

    /** Reads a tree value as the given type; objects get their public fields filled by name. */
    static <T> T convert(Object v, Class<T> type) {
        if (v == null) return null;
        Class<?> c = type;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return (T) (Integer) n.intValue();
            if (c == long.class || c == Long.class) return (T) (Long) n.longValue();
            if (c == double.class || c == Double.class) return (T) (Double) n.doubleValue();
            if (c == float.class || c == Float.class) return (T) (Float) n.floatValue();
        }
        if (c == boolean.class && v instanceof Boolean) return (T) v;
        if (c.isInstance(v) || (v instanceof Map && c.isAssignableFrom(HashMap.class))) {
            return (T) copy(v);
        }
        if (!(v instanceof Map) || c.isPrimitive() || c.isInterface() || c.getName().startsWith("java.")) {
            throw new DatabaseException("Can't convert " + v.getClass().getSimpleName() + " to " + c.getName());
        }
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T obj = ctor.newInstance();
            Map<?, ?> m = (Map<?, ?>) v;
            // Fills only public fields; Firebase's mapper also calls setter methods.
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                Object fv = m.get(f.getName());
                if (fv == null || Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                f.set(obj, convert(fv, f.getType()));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't create " + c.getName() + ": " + e);
        }
    }

    /** Order of orderByChild values: null, booleans, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** Key order: 32-bit integer keys first, numerically, then the other keys as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})") || k.equals("-0")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (Integer) (int) v : null;
    }
}
