/*
 * Realm transaction that StateCacheService.setCachedState runs to write one ActivityState,
 * updating the existing object that has the same primary key.
 */
package com.obvotec.mileren.mileren.Tincan;

import com.obvotec.mileren.mileren.tracking.ActivityState;

import io.realm.Realm;

final class SaveStateTransaction implements Realm.Transaction {
    final ActivityState activityState;

    SaveStateTransaction(ActivityState activityState) {
        this.activityState = activityState;
    }

    @Override
    public final void execute(Realm realm) {
        realm.insertOrUpdate(this.activityState);
    }
}
