package com.google.android.gms.common.api.internal;

/**
 * When run, hands ResultCode(4) to the owner's g.b; it holds no other state.
 */
final class l1 implements Runnable {
    private final k1 b;

    l1(k1 owner) {
        this.b = owner;
    }

    @Override
    public final void run() {
        this.b.g.b(new core.common.api.base.result.ResultCode(4));
    }
}
