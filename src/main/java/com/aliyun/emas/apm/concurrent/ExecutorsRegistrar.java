// Stands for the APM SDK's ExecutorsRegistrar.
package com.aliyun.emas.apm.concurrent;

import com.aliyun.emas.apm.annotations.concurrent.Background;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Qualified;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared executors, each made once (ConcurrencyProvider) and handed out as a component
 * (ConcurrentComponentFactory).
 */
public class ExecutorsRegistrar implements ComponentRegistrar {
    /**
     * Caches executors by kind and is shared by every registrar instance. It is only read and
     * written inside the synchronized once method.
     */
    private static final Map<Integer, Object> made = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public List<Component<?>> getComponents() {
        // Registers two components, the Background-qualified ExecutorService and the
        // ScheduledExecutorService, built by ConcurrentComponentFactory with kinds 0 and 3.
        return Arrays.asList(
                Component.builder(Qualified.qualified(Background.class, ExecutorService.class))
                        .factory(new ConcurrentComponentFactory(0)).build(),
                Component.builder(ScheduledExecutorService.class).factory(new ConcurrentComponentFactory(3)).build());
    }

    /**
     * Creates the executor for a kind lazily and at most once. Every later call returns the same
     * object, so all users share one pool per kind.
     */
    private static synchronized Object once(int kind) {
        Object executor = made.get(kind);
        if (executor == null) made.put(kind, executor = new ConcurrencyProvider(kind).get());
        return executor;
    }

    private static ThreadFactory threads(String name) {
        // Each thread factory has its own counter, so each pool numbers its threads from 1, for
        // example "apm-lite-1" and then "apm-lite-2".
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive once the other threads have
            // ended.
            t.setDaemon(true);
            return t;
        };
    }

    public static ExecutorService createBackgroundExecutor() {
        // At least two threads. An 8-core device gets 8 threads and a single-core device gets 2.
        return Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), threads("apm-background"));
    }

    public static ExecutorService createLiteExecutor() {
        return Executors.newFixedThreadPool(2, threads("apm-lite"));
    }

    public static ExecutorService createBlockingExecutor() {
        // A cached pool adds threads on demand for blocking work and reuses idle ones.
        return Executors.newCachedThreadPool(threads("apm-blocking"));
    }

    public static ScheduledExecutorService createScheduler() {
        return Executors.newSingleThreadScheduledExecutor(threads("apm-scheduler"));
    }

    public static Object getBackgroundExecutor(ComponentContainer container) {
        // Returns the shared kind-0 executor, the same object every time.
        return once(0);
    }

    public static Object getLiteExecutor(ComponentContainer container) {
        return once(1);
    }

    public static Object getBlockingExecutor(ComponentContainer container) {
        return once(2);
    }

    public static Object getScheduler(ComponentContainer container) {
        // Returns the shared kind-3 executor, the same object every time.
        return once(3);
    }
}
