// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import java.io.*;
import java.lang.reflect.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * The data of one Realm file, shared by every Realm instance of that path: the managed objects (which
 * are the model objects themselves), their ids, the write transaction, the change listeners and the
 * JSON file format. Dropped when the last instance of the path is closed; the next open reads the file.
 */
final class Store {
    static final String FORMAT = "io.realm stand-in 1";
    static final int MANAGED = 0, DEAD = 1, FREE = 2;
    private static final Map<String, Store> OPEN = new HashMap<>();

    final RealmConfiguration config;
    final File file;
    Realm instance;
    long schemaVersion, nextId = 1, changes;
    boolean inTx, closed;
    final IdentityHashMap<Object, Long> ids = new IdentityHashMap<>();
    final Map<Long, Object> byId = new HashMap<>();
    final Map<Class<?>, LinkedHashMap<Long, Object>> tables = new LinkedHashMap<>();
    /** Deleted objects that are not RealmObjects (RealmObjects remember their store themselves), and async placeholders. */
    final Set<Object> tomb = Collections.newSetFromMap(new IdentityHashMap<>());
    final Set<Object> asyncPending = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Long, Object> deletedInTx = new HashMap<>();
    private final List<JsonObject> unknown = new ArrayList<>();          // records of classes not on the class path
    private final Map<String, String> unknownClasses = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    /** While a migration runs: per object, its stored fields that the model classes no longer have (name to value). */
    final IdentityHashMap<Object, Map<String, Object>> extra = new IdentityHashMap<>();

    private Store(RealmConfiguration config) {
        this.config = config;
        this.file = new File(config.getPath());
    }

    // ---- opening and closing (callers hold the Store.class lock) ----

    static Store open(RealmConfiguration c) {
        Store s = OPEN.get(c.getPath());
        if (s != null) return s;
        s = new Store(c);
        long target = c.getSchemaVersion();
        if (!s.file.exists()) {
            s.schemaVersion = target;
            s.save(s.file);
        } else {
            s.load();
            if (s.schemaVersion > target)
                throw new IllegalArgumentException("Provided schema version " + target + " is less than last set version " + s.schemaVersion + ".");
            if (s.schemaVersion < target) {
                s.inTx = true;
                try {
                    if (c.getMigration() != null) c.getMigration().migrate(new DynamicRealm(s), s.schemaVersion, target);
                    s.schemaVersion = target;
                    s.commit();
                    s.extra.clear(); // not written: the file now holds only the model's fields
                } catch (RuntimeException | Error e) {
                    s.closed = true;
                    throw e;
                }
            }
        }
        OPEN.put(c.getPath(), s);
        return s;
    }

    void close() {
        closed = true;
        inTx = false;
        watches.clear();
        OPEN.remove(config.getPath(), this);
    }

    static Object unwrap(Object o) {
        return o instanceof DynamicRealmObject d ? d.obj : o;
    }

    /** The store an object is (or was) managed by, or null for an unmanaged object. */
    static Store of(Object o) {
        o = unwrap(o);
        if (o instanceof RealmObject r) return r.realmStore;
        synchronized (Store.class) {
            for (Store s : OPEN.values()) if (s.ids.containsKey(o) || s.tomb.contains(o)) return s;
        }
        return null;
    }

    boolean has(Object o) {
        return !closed && ids.containsKey(unwrap(o));
    }

    int state(Object v) {
        v = unwrap(v);
        if (ids.containsKey(v)) return MANAGED;
        if (v instanceof RealmObject r ? r.realmStore != null : tomb.contains(v)) return DEAD;
        return FREE;
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    void requireTx() {
        checkOpen();
        if (!inTx) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    // ---- objects ----

    @SuppressWarnings("unchecked")
    <E> E create(Class<E> type, boolean withKey, Object key) {
        requireTx();
        Schema s = Schema.of(type);
        if (withKey && s.pk == null) throw new IllegalArgumentException("'" + s.name + "' has no primary key defined.");
        if (!withKey && s.pk != null)
            throw new IllegalArgumentException("'" + s.name + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        E o = (E) s.newInstance();
        if (withKey) {
            s.pk.set(o, convert(key, s.pk.f.getType()));
            checkKey(o, s);
        }
        register(o);
        return o;
    }

    private void checkKey(Object o, Schema s) {
        Object key = s.pk.get(o);
        LinkedHashMap<Long, Object> t = tables.get(o.getClass());
        if (t != null) for (Object other : t.values())
            if (other != o && RealmQuery.same(s.pk.get(other), key))
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
    }

    void register(Object o) {
        attach(o, nextId++);
        changes++;
    }

    private void attach(Object o, long id) {
        ids.put(o, id);
        byId.put(id, o);
        tables.computeIfAbsent(o.getClass(), k -> new LinkedHashMap<>()).put(id, o);
        if (o instanceof RealmObject r) r.realmStore = this; else tomb.remove(o);
        for (Prop p : Schema.of(o.getClass()).props) if (p.kind == Prop.LIST) managedList(o, p);
    }

    /** A managed object's list field is never null, and the list knows its store and element type. */
    @SuppressWarnings("unchecked")
    RealmList<Object> managedList(Object o, Prop p) {
        RealmList<Object> l = (RealmList<Object>) p.get(o);
        if (l == null) p.set(o, l = new RealmList<>());
        l.store = this;
        l.type = p.elem;
        return l;
    }

    /** An object put into managed data: unmanaged ones join the store (with all they reach). */
    void adopt(Object v) {
        int st = state(v);
        if (st == DEAD) throw new IllegalArgumentException("Objects which belong to another Realm or have been deleted cannot be added.");
        if (st == FREE) {
            // The passed object itself becomes managed here. Realm instead stores a managed copy
            // and leaves the object it was given unmanaged.
            register(v);
            sweep(List.of(v));
        }
    }

    /** Registers unmanaged objects reachable from roots, and drops links and list entries to deleted objects. */
    private void sweep(Collection<Object> roots) {
        ArrayDeque<Object> work = new ArrayDeque<>(roots);
        while (!work.isEmpty()) {
            Object o = work.poll();
            for (Prop p : Schema.of(o.getClass()).props) {
                if (p.kind == Prop.LINK) {
                    Object v = p.get(o);
                    if (v == null) continue;
                    int st = state(v);
                    if (st == DEAD) p.set(o, null);
                    else if (st == FREE) { register(v); work.add(v); }
                } else if (p.kind == Prop.LIST) {
                    RealmList<Object> l = managedList(o, p);
                    if (!p.model) continue;
                    for (Iterator<Object> it = l.data.iterator(); it.hasNext(); ) {
                        Object v = it.next();
                        int st = v == null ? DEAD : state(v);
                        if (st == DEAD) it.remove();
                        else if (st == FREE) { register(v); work.add(v); }
                    }
                }
            }
        }
    }

    void delete(Object o) {
        requireTx();
        o = unwrap(o);
        Long id = ids.remove(o);
        if (id == null) {
            if (state(o) == FREE) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        byId.remove(id);
        tables.get(o.getClass()).remove(id);
        if (!(o instanceof RealmObject)) tomb.add(o);
        deletedInTx.put(id, o);
        changes++;
    }

    /** A class of this Realm by its stored name (RealmClass name or simple name). */
    Class<?> classNamed(String name) {
        for (Class<?> c : tables.keySet()) if (Schema.of(c).name.equals(name)) return c;
        return Schema.find(name, null);
    }

    List<Object> all(Class<?> type) {
        checkOpen();
        LinkedHashMap<Long, Object> t = type == null ? null : tables.get(type);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.values());
    }

    /** Deep copy of an object graph; shared references stay shared. toRealm: objects of this store are linked, not copied. */
    Object copy(Object src, IdentityHashMap<Object, Object> seen, List<Object> created, boolean toRealm) {
        src = unwrap(src);
        if (toRealm && ids.containsKey(src)) return src;
        Object done = seen.get(src);
        if (done != null) return done;
        Schema s = Schema.of(src.getClass());
        Object dst = s.newInstance();
        seen.put(src, dst);
        created.add(dst);
        for (Prop p : s.props) {
            Object v = p.get(src);
            if (v != null) {
                if (p.kind == Prop.LINK) v = copy(v, seen, created, toRealm);
                else if (p.kind == Prop.LIST) {
                    RealmList<Object> l = new RealmList<>();
                    for (Object e : ((RealmList<?>) v).data) l.data.add(p.model && e != null ? copy(e, seen, created, toRealm) : e);
                    v = l;
                } else if (v instanceof Date d) v = new Date(d.getTime());
                else if (v instanceof byte[] b) v = b.clone();
            }
            p.set(dst, v);
        }
        return dst;
    }

    @SuppressWarnings("unchecked")
    <E> E copyToRealm(E object) {
        requireTx();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        List<Object> created = new ArrayList<>();
        Object root = copy(object, new IdentityHashMap<>(), created, true);
        Set<List<Object>> keys = new HashSet<>();
        for (Object o : created) {
            Schema s = Schema.of(o.getClass());
            if (s.pk == null) continue;
            checkKey(o, s);
            if (!keys.add(Arrays.asList(o.getClass(), s.pk.get(o))))
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + s.pk.get(o) + " .");
        }
        for (Object o : created) register(o);
        return (E) root;
    }

    // ---- transactions ----

    void commit() {
        requireTx();
        List<Object> all = new ArrayList<>(ids.size());
        for (LinkedHashMap<Long, Object> t : tables.values()) all.addAll(t.values());
        sweep(all);
        save(file);
        inTx = false;
        deletedInTx.clear();
        changes++;
        notifyWatches();
    }

    /** Restores the last committed state (the file) into the same Java objects. */
    void cancel() {
        requireTx();
        load();
        inTx = false;
        deletedInTx.clear();
        changes++;
    }

    // ---- file format: {"format", "schemaVersion", "nextId", "classes": {name: javaClass}, "objects": [{"class", "id", "fields"}]} ----

    private static final Gson GSON = new Gson();

    /**
     * The whole Realm is written as JSON on every save. Realm itself uses its own binary file
     * format, so neither can open the other's files.
     */
    void save(File target) {
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        tmp.getParentFile().mkdirs();
        try (JsonWriter w = new JsonWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)))) {
            w.setLenient(true); // NaN and Infinity
            w.beginObject().name("format").value(FORMAT).name("schemaVersion").value(schemaVersion).name("nextId").value(nextId);
            w.name("classes").beginObject();
            for (Class<?> c : tables.keySet()) w.name(Schema.of(c).name).value(c.getName());
            for (Map.Entry<String, String> e : unknownClasses.entrySet()) w.name(e.getKey()).value(e.getValue());
            w.endObject().name("objects").beginArray();
            for (Map.Entry<Class<?>, LinkedHashMap<Long, Object>> t : tables.entrySet()) {
                Schema s = Schema.of(t.getKey());
                for (Map.Entry<Long, Object> e : t.getValue().entrySet()) {
                    w.beginObject().name("class").value(s.name).name("id").value(e.getKey()).name("fields").beginObject();
                    for (Prop p : s.props) {
                        w.name(p.name);
                        writeValue(w, p, p.get(e.getValue()));
                    }
                    w.endObject().endObject();
                }
            }
            for (JsonObject rec : unknown) GSON.toJson(rec, w);
            w.endArray().endObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!tmp.renameTo(target)) throw new UncheckedIOException(new IOException("Cannot write " + target));
    }

    private void writeValue(JsonWriter w, Prop p, Object v) throws IOException {
        if (p.kind == Prop.LIST) {
            w.beginArray();
            if (v != null) for (Object e : ((RealmList<?>) v).data) {
                Long id = p.model ? ids.get(e) : null;
                if (!p.model) writeScalar(w, e); else if (id != null) w.value(id);
            }
            w.endArray();
        } else if (p.kind == Prop.LINK) {
            Long id = v == null ? null : ids.get(v);
            if (id == null) w.nullValue(); else w.value(id);
        } else writeScalar(w, v);
    }

    private static void writeScalar(JsonWriter w, Object v) throws IOException {
        if (v == null) w.nullValue();
        else if (v instanceof Number n) w.value(n);
        else if (v instanceof Boolean b) w.value(b);
        else if (v instanceof Date d) w.value(d.getTime());
        else if (v instanceof byte[] b) w.value(Base64.getEncoder().encodeToString(b));
        else w.value(v.toString());
    }

    private static Object readScalar(JsonElement e, Class<?> t) {
        if (e == null || e.isJsonNull()) return null;
        Class<?> b = box(t);
        if (b == Integer.class) return e.getAsInt();
        if (b == Long.class) return e.getAsLong();
        if (b == Double.class) return e.getAsDouble();
        if (b == Float.class) return e.getAsFloat();
        if (b == Short.class) return e.getAsShort();
        if (b == Byte.class) return e.getAsByte();
        if (b == Boolean.class) return e.getAsBoolean();
        if (b == Character.class) return e.getAsString().charAt(0);
        if (b == Date.class) return new Date(e.getAsLong());
        if (b == byte[].class) return Base64.getDecoder().decode(e.getAsString());
        return e.getAsString();
    }

    /** Reads the file; objects whose id is already in memory (or deleted in this transaction) are refilled in place. */
    void load() {
        JsonObject root;
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read Realm file " + file, e);
        }
        if (!root.has("format") || !FORMAT.equals(root.get("format").getAsString()))
            throw new IllegalStateException(file + " was not written by the io.realm stand-in");
        Map<Long, Object> old = new HashMap<>(byId);
        old.putAll(deletedInTx);
        for (Object o : old.values()) if (!(o instanceof RealmObject)) tomb.add(o);
        ids.clear(); byId.clear(); tables.clear(); unknown.clear(); unknownClasses.clear(); extra.clear();
        schemaVersion = root.get("schemaVersion").getAsLong();
        boolean migrating = schemaVersion < config.getSchemaVersion();
        nextId = root.get("nextId").getAsLong();
        JsonObject classes = root.getAsJsonObject("classes");
        List<Object[]> filled = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("objects")) {
            JsonObject rec = e.getAsJsonObject();
            String name = rec.get("class").getAsString();
            String javaName = classes.has(name) ? classes.get(name).getAsString() : null;
            Class<?> type = Schema.find(name, javaName);
            if (type == null) {
                unknown.add(rec);
                if (javaName != null) unknownClasses.put(name, javaName);
                continue;
            }
            long id = rec.get("id").getAsLong();
            Object o = old.get(id);
            if (o == null || o.getClass() != type) o = Schema.of(type).newInstance();
            attach(o, id);
            filled.add(new Object[]{o, rec.getAsJsonObject("fields")});
        }
        for (Object[] f : filled) readFields(f[0], (JsonObject) f[1], migrating);
        changes++;
    }

    private void readFields(Object o, JsonObject fields, boolean migrating) {
        Schema s = Schema.of(o.getClass());
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            Prop p = s.stored(f.getKey());
            JsonElement v = f.getValue();
            if (p == null) { // the model no longer has this field: a migration still reads and changes it
                if (migrating && (v.isJsonNull() || v.isJsonPrimitive())) extra.computeIfAbsent(o, k -> new HashMap<>()).put(f.getKey(), plain(v));
                continue;
            }
            if (p.kind == Prop.LINK) p.set(o, v.isJsonNull() ? null : byId.get(v.getAsLong()));
            else if (p.kind == Prop.LIST) {
                RealmList<Object> l = managedList(o, p);
                l.data.clear();
                if (v.isJsonArray()) for (JsonElement e : v.getAsJsonArray()) {
                    Object x = p.model ? byId.get(e.getAsLong()) : readScalar(e, p.elem);
                    if (x != null || !p.model) l.data.add(x);
                }
            } else if (!(v.isJsonNull() && p.f.getType().isPrimitive())) p.set(o, readScalar(v, p.f.getType()));
        }
    }

    private static Object plain(JsonElement v) {
        if (v.isJsonNull()) return null;
        JsonPrimitive p = v.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }

    /** A stored field that the object's model no longer has, kept while a migration runs. */
    static Object extraValue(Object o, String field) {
        o = unwrap(o);
        Store s = of(o);
        Map<String, Object> m = s == null ? null : s.extra.get(o);
        if (m == null || !m.containsKey(field))
            throw new IllegalArgumentException("Invalid field name: '" + field + "' not found in class '" + Schema.of(o.getClass()).name + "'.");
        return m.get(field);
    }

    // ---- change listeners ----

    private static final class Watch {
        final Object source, listener;
        List<Object> items;
        Object print;

        Watch(Object source, Object listener) {
            this.source = source;
            this.listener = listener;
        }
    }

    void watch(Object source, Object listener) {
        checkOpen();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        Watch w = new Watch(source, listener);
        if (source instanceof OrderedRealmCollectionImpl<?> c) {
            w.items = new ArrayList<>(c.items());
            w.print = prints(w.items);
        } else if (!(source instanceof Realm)) w.print = has(source) ? fingerprint(source) : null;
        watches.add(w);
    }

    void unwatch(Object source, Object listener) {
        watches.removeIf(w -> w.source == source && (listener == null || w.listener == listener));
    }

    boolean watching(Object source, Object listener) {
        for (Watch w : watches) if (w.source == source && w.listener == listener) return true;
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void notifyWatches() {
        for (Watch w : new ArrayList<>(watches)) {
            if (closed || !watches.contains(w)) continue;
            Object src = w.source;
            if (src instanceof Realm) {
                ((RealmChangeListener) w.listener).onChange(src);
            } else if (src instanceof OrderedRealmCollectionImpl<?> c) {
                if (!c.isValid()) continue;
                List<Object> now = new ArrayList<>(c.items());
                List<Object> prints = prints(now);
                ChangeSet cs = diff(w.items, (List<Object>) w.print, now, prints);
                w.items = now;
                w.print = prints;
                if (cs.empty()) continue;
                if (w.listener instanceof OrderedRealmCollectionChangeListener l) l.onChange(src, cs);
                else ((RealmChangeListener) w.listener).onChange(src);
            } else {
                boolean valid = has(src);
                Object print = valid ? fingerprint(src) : null;
                if (!valid) watches.remove(w);
                if (valid ? !print.equals(w.print) : w.print != null) { // changed, or just deleted
                    w.print = print;
                    ((RealmChangeListener) w.listener).onChange(src);
                }
            }
        }
    }

    /** Shallow state of an object: field values, link targets, list contents. */
    private Object fingerprint(Object o) {
        o = unwrap(o);
        if (!(o instanceof RealmModel) || !ids.containsKey(o)) return o;
        List<Object> f = new ArrayList<>();
        for (Prop p : Schema.of(o.getClass()).props) {
            Object v = p.get(o);
            if (v instanceof RealmList<?> l) v = new ArrayList<>(l.data);
            else if (v instanceof Date d) v = d.getTime();
            else if (v instanceof byte[] b) v = Arrays.toString(b);
            f.add(v);
        }
        return f;
    }

    private List<Object> prints(List<Object> items) {
        List<Object> out = new ArrayList<>(items.size());
        for (Object o : items) out.add(fingerprint(o));
        return out;
    }

    private static ChangeSet diff(List<Object> old, List<Object> oldPrints, List<Object> now, List<Object> nowPrints) {
        IdentityHashMap<Object, Integer> before = new IdentityHashMap<>();
        for (int i = 0; i < old.size(); i++) before.put(unwrap(old.get(i)), i);
        Set<Object> after = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : now) after.add(unwrap(o));
        List<Integer> del = new ArrayList<>(), ins = new ArrayList<>(), chg = new ArrayList<>();
        for (int i = 0; i < old.size(); i++) if (!after.contains(unwrap(old.get(i)))) del.add(i);
        for (int j = 0; j < now.size(); j++) {
            Integer i = before.get(unwrap(now.get(j)));
            if (i == null) ins.add(j);
            else if (!Objects.equals(oldPrints.get(i), nowPrints.get(j))) chg.add(j);
        }
        return new ChangeSet(del, ins, chg);
    }

    static final class ChangeSet implements OrderedCollectionChangeSet {
        private final int[] deletions, insertions, changes;

        ChangeSet(List<Integer> del, List<Integer> ins, List<Integer> chg) {
            deletions = del.stream().mapToInt(Integer::intValue).toArray();
            insertions = ins.stream().mapToInt(Integer::intValue).toArray();
            changes = chg.stream().mapToInt(Integer::intValue).toArray();
        }

        boolean empty() { return deletions.length + insertions.length + changes.length == 0; }
        @Override public int[] getDeletions() { return deletions.clone(); }
        @Override public int[] getInsertions() { return insertions.clone(); }
        @Override public int[] getChanges() { return changes.clone(); }
        @Override public Range[] getDeletionRanges() { return ranges(deletions); }
        @Override public Range[] getInsertionRanges() { return ranges(insertions); }
        @Override public Range[] getChangeRanges() { return ranges(changes); }

        private static Range[] ranges(int[] idx) {
            List<Range> out = new ArrayList<>();
            for (int i = 0; i < idx.length; ) {
                int j = i;
                while (j + 1 < idx.length && idx[j + 1] == idx[j] + 1) j++;
                out.add(new Range(idx[i], j - i + 1));
                i = j + 1;
            }
            return out.toArray(new Range[0]);
        }
    }

    /** Runs r on this thread's Looper if there is one (like Realm's async callbacks), else at once. */
    static void post(Runnable r) {
        android.os.Looper l = null;
        try { l = android.os.Looper.myLooper(); } catch (RuntimeException ignored) { }
        if (l == null) r.run(); else new android.os.Handler(l).post(r);
    }

    // ---- values ----

    static Class<?> box(Class<?> t) {
        return java.lang.invoke.MethodType.methodType(t).wrap().returnType();
    }

    static Object convert(Object v, Class<?> t) {
        if (v == null) {
            if (t.isPrimitive()) throw new IllegalArgumentException("Null cannot be stored in a field of type " + t);
            return null;
        }
        Class<?> b = box(t);
        if (b.isInstance(v)) return v;
        if (v instanceof Number n) {
            if (b == Integer.class) return n.intValue();
            if (b == Long.class) return n.longValue();
            if (b == Double.class) return n.doubleValue();
            if (b == Float.class) return n.floatValue();
            if (b == Short.class) return n.shortValue();
            if (b == Byte.class) return n.byteValue();
        }
        throw new IllegalArgumentException("A " + v.getClass().getSimpleName() + " cannot be stored in a field of type " + t.getSimpleName());
    }

    // ---- schema, read from the model classes by reflection ----

    static final class Schema {
        private static final Map<Class<?>, Schema> CACHE = new HashMap<>();
        private static final Map<String, Class<?>> NAMES = new HashMap<>();
        final Class<?> type;
        final String name;
        final List<Prop> props = new ArrayList<>();
        final Map<String, Prop> byName = new HashMap<>();
        Prop pk;
        private final Constructor<?> ctor;

        static synchronized Schema of(Class<?> c) {
            Schema s = CACHE.get(c);
            if (s == null) {
                s = new Schema(c);
                CACHE.put(c, s);
                NAMES.put(s.name, c);
            }
            return s;
        }

        /** A class by its Java name (as recorded in the file), else by its stored name (classes register when first used). */
        static synchronized Class<?> find(String name, String javaName) {
            if (javaName != null) {
                try {
                    Class<?> c = Class.forName(javaName, false, Store.class.getClassLoader());
                    of(c);
                    return c;
                } catch (ClassNotFoundException | IllegalArgumentException | LinkageError e) {
                    // renamed or removed: fall back to the stored name
                }
            }
            return NAMES.get(name);
        }

        private Schema(Class<?> c) {
            if (!RealmModel.class.isAssignableFrom(c) || c == DynamicRealmObject.class || Modifier.isAbstract(c.getModifiers()))
                throw new IllegalArgumentException(c.getName() + " is not part of the schema: it must extend RealmObject or implement RealmModel.");
            type = c;
            RealmClass rc = c.getAnnotation(RealmClass.class);
            name = rc == null ? c.getSimpleName() : !rc.name().isEmpty() ? rc.name() : !rc.value().isEmpty() ? rc.value() : c.getSimpleName();
            try {
                ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(c.getName() + " needs a constructor without arguments.");
            }
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) chain.add(0, k);
            for (Class<?> k : chain) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                    Prop p = Prop.of(f);
                    if (p == null) continue; // a type the stand-in cannot store
                    props.add(p);
                    byName.put(p.name, p);
                    byName.putIfAbsent(f.getName(), p);
                    if (f.isAnnotationPresent(PrimaryKey.class)) pk = p;
                }
            }
        }

        Object newInstance() {
            try {
                return ctor.newInstance();
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        }

        /** The field stored under this name (not the Java name), or null. */
        Prop stored(String field) {
            for (Prop p : props) if (p.name.equals(field)) return p;
            return null;
        }

        Prop prop(String field) {
            Prop p = byName.get(field);
            if (p == null) throw new IllegalArgumentException("Invalid field name: '" + field + "' not found in class '" + name + "'.");
            return p;
        }
    }

    static final class Prop {
        static final int VALUE = 0, LINK = 1, LIST = 2;
        private static final Set<Class<?>> VALUES = Set.of(Integer.class, Long.class, Short.class, Byte.class, Double.class,
                Float.class, Boolean.class, Character.class, String.class, Date.class, byte[].class);
        final Field f;
        final String name;
        final int kind;
        final Class<?> elem;   // LINK: the linked class; LIST: the element class; VALUE: the field type
        final boolean model;   // LINK, or LIST of objects

        static Prop of(Field f) {
            Class<?> t = f.getType();
            if (RealmModel.class.isAssignableFrom(t)) return new Prop(f, LINK, t);
            if (RealmList.class.isAssignableFrom(t)) {
                Type g = f.getGenericType();
                Type a = g instanceof ParameterizedType pt ? pt.getActualTypeArguments()[0] : null;
                if (a instanceof WildcardType wt) a = wt.getUpperBounds()[0];
                if (a instanceof Class<?> e && (RealmModel.class.isAssignableFrom(e) || VALUES.contains(e))) return new Prop(f, LIST, e);
                return null;
            }
            // A field of any other type is left out of the schema without an error. Realm's
            // annotation processor rejects such a model class when the code is built.
            return VALUES.contains(box(t)) ? new Prop(f, VALUE, t) : null;
        }

        private Prop(Field f, int kind, Class<?> elem) {
            this.f = f;
            this.kind = kind;
            this.elem = elem;
            this.model = RealmModel.class.isAssignableFrom(elem);
            RealmField rf = f.getAnnotation(RealmField.class);
            name = rf == null ? f.getName() : !rf.name().isEmpty() ? rf.name() : !rf.value().isEmpty() ? rf.value() : f.getName();
            f.setAccessible(true);
        }

        Object get(Object o) {
            try {
                return f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object o, Object v) {
            try {
                f.set(o, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
