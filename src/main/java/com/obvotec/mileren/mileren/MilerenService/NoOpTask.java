/*
 * Shared zero-argument task whose invoke does nothing and returns Unit; RefreshTask passes it
 * where a state sync needs no follow-up step.
 */
package com.obvotec.mileren.mileren.MilerenService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpTask extends Lambda implements Function0 {
    public static final NoOpTask INSTANCE = new NoOpTask();

    public final void execute(){

    }
    @Override
    public Object invoke() {
        execute();
        return Unit.INSTANCE;
    }
    NoOpTask() {
        super(0);
    }
}
