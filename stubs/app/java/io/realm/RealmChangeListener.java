// Stands in for Realm's io.realm.RealmChangeListener (in-memory Realm stand-in, for running under Robolectric).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
