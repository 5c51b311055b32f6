// Stands for the APM SDK's component runtime.
package com.aliyun.emas.apm.components;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.aliyun.emas.apm.inject.Deferred;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the declared dependencies, builds each component once, and builds the eager ones at start. Registrars are
 * named in the app's manifest meta-data (see discover).
 */
public final class ComponentRuntime implements ComponentContainer {
    public static final String META_PREFIX = "com.aliyun.emas.apm.components:";
    private final Map<Qualified<?>, List<Component<?>>> components = new LinkedHashMap<>();
    private final Map<Component<?>, Object> instances = new IdentityHashMap<>();

    public ComponentRuntime(List<Component<?>> core, List<ComponentRegistrar> registrars,
                            ComponentRegistrarProcessor processor) {
        for (Component<?> c : core) add(c);
        for (ComponentRegistrar r : registrars) {
            for (Component<?> c : processor != null ? processor.processRegistrar(r) : r.getComponents()) add(c);
        }
        for (List<Component<?>> list : components.values()) {
            for (Component<?> c : list) {
                for (Dependency d : c.dependencies) {
                    if (!d.deferred && !components.containsKey(d.target)) {
                        throw new IllegalStateException(c.provided + " needs " + d.target + ", which nothing provides");
                    }
                }
            }
        }
    }

    /** The registrars the app names in its manifest: meta-data "com.aliyun.emas.apm.components:&lt;class&gt;". */
    public static List<ComponentRegistrar> discover(Context context) {
        List<ComponentRegistrar> registrars = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) return registrars;
            for (String key : meta.keySet()) {
                if (!key.startsWith(META_PREFIX)) continue;
                registrars.add((ComponentRegistrar) Class.forName(key.substring(META_PREFIX.length()))
                        .getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load APM component registrars", e);
        }
        return registrars;
    }

    private void add(Component<?> c) {
        components.computeIfAbsent(c.provided, k -> new ArrayList<>()).add(c);
    }

    public void initializeEagerComponents() {
        for (List<Component<?>> list : new ArrayList<>(components.values())) {
            for (Component<?> c : list) if (c.eager) instance(c);
        }
    }

    private synchronized Object instance(Component<?> c) {
        if (instances.containsKey(c)) return instances.get(c);
        Object created = c.factory.create(this);
        instances.put(c, created);
        return created;
    }

    @Override
    public <T> T get(Class<T> type) {
        return get(Qualified.unqualified(type));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(Qualified<T> type) {
        List<Component<?>> list = components.get(type);
        return list == null ? null : (T) instance(list.get(0));
    }

    @Override
    public <T> Deferred<T> getDeferred(Class<T> type) {
        // Every component is registered at start, so a deferred one is either there now or never.
        return handler -> {
            if (components.containsKey(Qualified.unqualified(type))) handler.handle(() -> get(type));
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> getAll(Class<T> type) {
        List<T> all = new ArrayList<>();
        List<Component<?>> list = components.get(Qualified.unqualified(type));
        if (list != null) for (Component<?> c : list) all.add((T) instance(c));
        return all;
    }
}
