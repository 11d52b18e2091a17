/*
 * Task that CatalogueService.refresh hands to startSync. When invoked, it starts a state sync with
 * NoOpTask as the callback, so no catalogue fetch follows and nobody is notified.
 */
package com.obvotec.mileren.mileren.MilerenService;

import com.obvotec.mileren.mileren.Tincan.StateCacheService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RefreshTask extends Lambda implements Function0 {
    final StateCacheService stateCacheService;

    RefreshTask(StateCacheService stateCacheService) {
        super(0);
        this.stateCacheService = stateCacheService;
    }

    public final void execute(){
        this.stateCacheService.syncState(NoOpTask.INSTANCE);
    }
    @Override
    public Object invoke() {
        execute();
        return Unit.INSTANCE;
    }
}
