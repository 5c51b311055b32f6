// Stands for the APM SDK's Dependency declaration of a component (required or deferred).
package com.aliyun.emas.apm.components;

public final class Dependency {
    final Qualified<?> target;
    final boolean deferred;

    private Dependency(Qualified<?> target, boolean deferred) {
        this.target = target;
        this.deferred = deferred;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(Qualified.unqualified(type), false);
    }

    public static Dependency required(Qualified<?> type) {
        return new Dependency(type, false);
    }

    public static Dependency deferred(Class<?> type) {
        return new Dependency(Qualified.unqualified(type), true);
    }
}
