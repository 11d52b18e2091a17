// Stands in for Realm's io.realm.Realm (in-memory Realm stand-in, for running under Robolectric): one store
// in memory per RealmConfiguration path (the app's files directory and the name, where Realm keeps its file),
// holding the callers' own instances; nothing is written to disk. A new files directory (a fresh install, as
// Robolectric gives each test) starts with empty stores.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public class Realm implements Closeable {
    /** Where Realm keeps its files: the files directory of the context given to init. */
    static volatile java.io.File directory;

    final RealmConfiguration configuration;
    final Store store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = Store.named(configuration.getPath());
    }

    public static void init(Context context) {
        directory = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        // Each call returns a new instance that shares the store of the configuration's path,
        // unlike Realm, which hands back the same reference-counted instance to repeated calls on
        // one thread.
        return new Realm(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /** Stores are kept for the whole process; closing an instance ends nothing. */
    @Override
    public void close() {
    }

    public boolean isEmpty() {
        return store.isEmpty();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, () -> store.rows(clazz));
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.end(true);
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (store.writing()) store.end(false);
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        try {
            // Classes with a primary key are created here too, unlike Realm, whose
            // createObject(Class) rejects them and asks for the key value.
            E object = clazz.getDeclaredConstructor().newInstance();
            return store.put(this, object, false, new IdentityHashMap<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * Updates a stored object with the same primary key in place (objects already read from the store see the
     * new values, as with Realm's live objects) and returns it; objects without one are added.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // The argument itself becomes the stored object unless a row already has its key, and a
        // class without a primary key is stored rather than refused; Realm instead throws
        // IllegalArgumentException for such a class and returns a managed copy, leaving the
        // argument unmanaged.
        return store.put(this, object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return putAll(objects, true);
    }

    public void insert(RealmModel object) {
        // The given object itself is stored and, if it is a RealmObject, becomes managed, unlike
        // Realm, whose insert leaves the given object unmanaged.
        store.put(this, object, false, new IdentityHashMap<>());
    }

    public void insert(Collection<? extends RealmModel> objects) {
        putAll(objects, false);
    }

    public void insertOrUpdate(RealmModel object) {
        store.put(this, object, true, new IdentityHashMap<>());
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.clear(clazz);
    }

    public void deleteAll() {
        store.clear(null);
    }

    private <E> List<E> putAll(Iterable<E> objects, boolean update) {
        List<E> stored = new ArrayList<>();
        Map<Object, Object> visited = new IdentityHashMap<>();
        for (E object : objects) {
            stored.add(store.put(this, object, update, visited));
        }
        return stored;
    }

    /** The stored fields of a class and its superclasses (not static, transient or @Ignore), found once per class. */
    private static final ClassValue<List<Field>> STORED_FIELDS = new ClassValue<List<Field>>() {
        @Override
        protected List<Field> computeValue(Class<?> clazz) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (stored(f)) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            return fields;
        }
    };

    /** The field a query names. */
    static Field field(Class<?> clazz, String name) {
        for (Field f : STORED_FIELDS.get(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
    }

    static Object read(Object row, String name) {
        return Store.get(field(row.getClass(), name), row);
    }

    private static boolean stored(Field f) {
        return (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isAnnotationPresent(Ignore.class);
    }

    /** Runs a listener call on the looper of the thread that added the listener (at once when that is this one). */
    static void deliver(Looper looper, Runnable call) {
        if (looper == null || looper == Looper.myLooper()) {
            call.run();
        } else {
            new Handler(looper).post(call);
        }
    }

    /** The objects of one RealmConfiguration name, by class, and what watches them. */
    static final class Store {
        private static final Map<String, Store> STORES = new HashMap<>();

        private final ReentrantLock writeLock = new ReentrantLock();
        private Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        private Map<Class<?>, List<Object>> before;
        private Map<RealmObject, Realm> realmsBefore;
        private final List<RealmResults<?>> watchedResults = new ArrayList<>();
        private final List<RealmObject> watchedObjects = new ArrayList<>();
        volatile long version;

        static synchronized Store named(String name) {
            return STORES.computeIfAbsent(name, n -> new Store());
        }

        synchronized List<Object> rows(Class<?> clazz) {
            List<Object> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }

        synchronized boolean isEmpty() {
            for (List<Object> table : tables.values()) {
                if (!table.isEmpty()) return false;
            }
            return true;
        }

        void begin() {
            if (writing()) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            writeLock.lock();
            synchronized (this) {
                before = new LinkedHashMap<>();
                tables.forEach((c, t) -> before.put(c, new ArrayList<>(t)));
                realmsBefore = new IdentityHashMap<>();
                each(o -> realmsBefore.put(o, o.realm));
            }
        }

        /** Commits and tells the listeners, or puts back the objects (and which are managed) as at begin(). */
        void end(boolean commit) {
            checkWrite();
            List<RealmResults<?>> results;
            List<RealmObject> objects;
            synchronized (this) {
                if (!commit) {
                    each(o -> o.realm = null);
                    tables = before;
                    realmsBefore.forEach((o, r) -> o.realm = r);
                }
                before = null;
                realmsBefore = null;
                version++;
                results = new ArrayList<>(watchedResults);
                objects = new ArrayList<>(watchedObjects);
            }
            writeLock.unlock();
            if (!commit) return;
            for (RealmResults<?> r : results) r.notifyListeners();
            for (RealmObject o : objects) {
                if (o.realm != null) o.notifyListeners();
            }
        }

        private void each(Consumer<RealmObject> action) {
            for (List<Object> table : tables.values()) {
                for (Object o : table) {
                    if (o instanceof RealmObject) action.accept((RealmObject) o);
                }
            }
        }

        boolean writing() {
            return writeLock.isHeldByCurrentThread();
        }

        private void checkWrite() {
            if (!writing()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        /**
         * Stores an object and, following its fields, the objects and lists of objects it links to. An update of
         * an object stored under the same primary key copies the new field values into the stored one.
         */
        @SuppressWarnings("unchecked")
        <E> E put(Realm realm, E given, boolean update, Map<Object, Object> visited) {
            checkWrite();
            if (visited.containsKey(given)) return (E) visited.get(given);
            Field key = primaryKey(given.getClass());
            E object = given;
            synchronized (this) {
                List<Object> table = tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
                int at = -1;
                for (int i = 0; i < table.size() && at < 0; i++) {
                    Object row = table.get(i);
                    if (key == null ? row == object : Objects.equals(get(key, row), get(key, object))) at = i;
                }
                if (at >= 0 && key != null && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
                }
                if (at >= 0 && key != null && table.get(at) != given) {
                    object = (E) table.get(at);
                    copyFields(given, object);
                } else if (at < 0) {
                    table.add(object);
                }
                visited.put(given, object);
                version++;
            }
            if (object instanceof RealmObject) ((RealmObject) object).realm = realm;
            for (Field f : STORED_FIELDS.get(object.getClass())) {
                Object value = get(f, object);
                // links point at the stored objects, as a managed object's links do
                if (value instanceof RealmModel) {
                    Object stored = put(realm, value, true, visited);
                    if (stored != value) set(f, object, stored);
                }
                if (value instanceof RealmList) {
                    @SuppressWarnings("unchecked") RealmList<Object> list = (RealmList<Object>) value;
                    for (int i = 0; i < list.size(); i++) {
                        Object element = list.get(i);
                        if (element instanceof RealmModel) list.set(i, put(realm, element, true, visited));
                    }
                }
            }
            return object;
        }

        private static void copyFields(Object from, Object to) {
            for (Field f : STORED_FIELDS.get(from.getClass())) set(f, to, get(f, from));
        }

        void remove(Object object) {
            checkWrite();
            synchronized (this) {
                List<Object> table = tables.get(object.getClass());
                if (table != null) table.removeIf(row -> row == object);
                version++;
            }
            if (object instanceof RealmObject) ((RealmObject) object).realm = null;
        }

        /** Removes every object of a class, or of all classes when clazz is null. */
        void clear(Class<?> clazz) {
            checkWrite();
            List<Object> removed = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
                    if (clazz == null || e.getKey() == clazz) {
                        removed.addAll(e.getValue());
                        e.getValue().clear();
                    }
                }
                version++;
            }
            for (Object o : removed) {
                if (o instanceof RealmObject) ((RealmObject) o).realm = null;
            }
        }

        synchronized void watch(RealmResults<?> results, boolean on) {
            watchedResults.removeIf(r -> r == results);
            if (on) watchedResults.add(results);
        }

        synchronized void watch(RealmObject object) {
            watchedObjects.removeIf(o -> o == object);
            watchedObjects.add(object);
        }

        private static Field primaryKey(Class<?> clazz) {
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        f.setAccessible(true);
                        return f;
                    }
                }
            }
            return null;
        }

        private static void set(Field f, Object o, Object value) {
            try {
                f.set(o, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object get(Field f, Object o) {
            try {
                return f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
