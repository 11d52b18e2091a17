// Stands in for Realm's io.realm.internal.RealmObjectProxy (in-memory Realm stand-in, for running under
// Robolectric). The stand-in makes no proxies, so no model implements it; it only lets the models'
// constructors compile.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
