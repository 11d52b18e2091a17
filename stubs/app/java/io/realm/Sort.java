// Stands in for Realm's io.realm.Sort (in-memory Realm stand-in, for running under Robolectric).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
