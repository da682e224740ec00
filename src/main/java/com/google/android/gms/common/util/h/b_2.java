package com.google.android.gms.common.util.h;

import com.google.android.gms.common.internal.s;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads from the default factory, wrapping each Runnable in c_2 first; numbering starts
 * at 0.
 */
public class b_2 implements ThreadFactory {
    private final AtomicInteger b;
    private final ThreadFactory c;
    private final String a;

    public b_2(String name) {
        this(name, 0);
    }

    private b_2(String name, int reserved) {
        this.b = new AtomicInteger();
        this.c = Executors.defaultThreadFactory();
        s.l(name, "Name must not be null");
        this.a = name;
    }

    // Threads are named "<name>[<counter>]".
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = this.c.newThread(new c_2(runnable, 0));
        String name = this.a;
        // The counter is atomic, so concurrent calls get distinct numbers; name "pool" yields
        // pool[0], pool[1], and so on.
        int count = this.b.getAndIncrement();
        thread.setName((new StringBuilder(13 + String.valueOf(name).length())).append(name).append("[").append(count).append("]").toString());
        return thread;
    }
}
