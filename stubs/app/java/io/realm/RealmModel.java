// Stands in for Realm's io.realm.RealmModel (in-memory Realm stand-in, for running under Robolectric):
// the marker interface of classes the store keeps.
package io.realm;

public interface RealmModel {
}
