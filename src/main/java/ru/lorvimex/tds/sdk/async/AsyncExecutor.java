/*
 * A single shared cached thread pool that creates threads on demand and reuses idle ones.
 */
package ru.lorvimex.tds.sdk.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AsyncExecutor {
    public static final Executor executor = Executors.newCachedThreadPool();

    private AsyncExecutor() {
    }
}
