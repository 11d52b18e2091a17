// Stands in for Realm's io.realm.OrderedCollectionChangeSet (in-memory Realm stand-in, for running under
// Robolectric). The callers only receive it; it carries no detail of what changed.
package io.realm;

public interface OrderedCollectionChangeSet {
}
