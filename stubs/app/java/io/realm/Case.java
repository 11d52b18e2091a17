// Stands in for Realm's io.realm.Case (in-memory Realm stand-in, for running under Robolectric).
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
