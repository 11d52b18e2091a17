// Stands in for Realm's io.realm.RealmResults (in-memory Realm stand-in, for running under Robolectric):
// a live result; it runs its query again whenever the store has changed, and its listeners are called
// after each commit. Iterating walks a snapshot, so objects can be deleted inside the loop.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    /**
     * Every listener gets this one change set whatever changed; Realm builds one per change.
     */
    private static final OrderedCollectionChangeSet CHANGES = new OrderedCollectionChangeSet() {
    };

    private final RealmQuery<E> query;
    private final List<Object[]> listeners = new ArrayList<>();
    private List<E> rows;
    private long seen;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        rows();
    }

    private synchronized List<E> rows() {
        Realm.Store store = store();
        long version = store == null ? 0 : store.version;
        if (rows == null || version != seen) {
            rows = query.run();
            seen = version;
        }
        return rows;
    }

    private Realm.Store store() {
        return query.realm() == null ? null : query.realm().store;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /** Throws when the result is empty. */
    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return current.get(0);
    }

    public RealmResults<E> sort(String field) {
        return new RealmResults<>(query.copy().sort(field));
    }

    /** A query over the objects of this result. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(query.realm(), null, this::rows);
    }

    public boolean deleteAllFromRealm() {
        List<E> current = new ArrayList<>(rows());
        // No open transaction is checked for, unlike Realm, which throws outside one.
        for (E row : current) store().remove(row);
        return !current.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listen(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listen(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        synchronized (listeners) {
            listeners.removeIf(entry -> entry[0] == listener);
        }
        watch();
    }

    public void removeAllChangeListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
        watch();
    }

    private void listen(Object listener) {
        synchronized (listeners) {
            listeners.add(new Object[] {listener, Looper.myLooper()});
        }
        watch();
    }

    /** Only results with listeners are kept by the store. */
    private void watch() {
        if (store() == null) return;
        synchronized (listeners) {
            store().watch(this, !listeners.isEmpty());
        }
    }

    /** For findAllAsync: the listeners present when the looper gets to it are called once. */
    void loadedLater() {
        Looper looper = Looper.myLooper();
        if (looper != null) new Handler(looper).post(this::notifyListeners);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        List<Object[]> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        for (Object[] entry : current) {
            Realm.deliver((Looper) entry[1], () -> {
                synchronized (listeners) {
                    if (!listeners.contains(entry)) return;
                }
                if (entry[0] instanceof RealmChangeListener) {
                    ((RealmChangeListener<RealmResults<E>>) entry[0]).onChange(this);
                } else {
                    ((OrderedRealmCollectionChangeListener<RealmResults<E>>) entry[0]).onChange(this, CHANGES);
                }
            });
        }
    }
}
