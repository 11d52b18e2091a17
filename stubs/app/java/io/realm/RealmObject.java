// Stands in for Realm's io.realm.RealmObject (in-memory Realm stand-in, for running under Robolectric):
// an object is managed while the in-memory store holds it.
package io.realm;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel {
    /** The Realm that stored this object; null while it is not stored. */
    transient Realm realm;
    private transient List<Object[]> listeners;

    public Realm getRealm() {
        return realm;
    }

    public final boolean isManaged() {
        return realm != null;
    }

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        // No open transaction is needed here, unlike Realm, which throws outside one.
        realm.store.remove(this);
    }

    /** The listener is called after each commit while this object is stored. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm == null) {
            throw new IllegalArgumentException("Only managed objects can have listeners.");
        }
        synchronized (this) {
            if (listeners == null) listeners = new ArrayList<>();
            listeners.add(new Object[] {listener, Looper.myLooper()});
        }
        realm.store.watch(this);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        List<Object[]> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (Object[] entry : current) {
            Realm.deliver((Looper) entry[1], () -> ((RealmChangeListener<RealmObject>) entry[0]).onChange(this));
        }
    }
}
