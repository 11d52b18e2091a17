/*
 * Realm transaction used by StateCacheService.replaceStates to overwrite the whole cached state
 * set during a sync.
 */
package com.obvotec.mileren.mileren.Tincan;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

// Deletes the previously cached states and stores the given ones
final class ReplaceStatesTransaction implements Realm.Transaction {
    final RealmResults results;
    final List states;

    ReplaceStatesTransaction(RealmResults results, List states) {
        this.results = results;
        this.states = states;
    }

    @Override
    public final void execute(Realm realm) {
        // Deleting first means states missing from the new list do not survive the replace.
        this.results.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(this.states);
    }
}
