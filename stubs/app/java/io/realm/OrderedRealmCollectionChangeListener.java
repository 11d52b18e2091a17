// Stands in for Realm's io.realm.OrderedRealmCollectionChangeListener (in-memory Realm stand-in, for running
// under Robolectric).
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
