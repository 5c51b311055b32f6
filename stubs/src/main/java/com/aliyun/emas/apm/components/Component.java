// Stands for the APM SDK's Component: what a component provides, needs and how it is built.
package com.aliyun.emas.apm.components;

import java.util.ArrayList;
import java.util.List;

public final class Component<T> {
    final String name;
    final Qualified<? super T> provided;
    final List<Dependency> dependencies;
    final ComponentFactory<T> factory;
    final boolean eager;

    private Component(String name, Qualified<? super T> provided, List<Dependency> dependencies,
                      ComponentFactory<T> factory, boolean eager) {
        this.name = name;
        this.provided = provided;
        this.dependencies = dependencies;
        this.factory = factory;
        this.eager = eager;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(Qualified.unqualified(type));
    }

    public static <T> Builder<T> builder(Qualified<T> type) {
        return new Builder<>(type);
    }

    /** A component holding a ready instance. */
    public static <T> Component<T> of(T instance, Class<T> type) {
        return builder(type).factory(c -> instance).build();
    }

    public String getName() {
        return name;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public Component<T> withFactory(ComponentFactory<T> newFactory) {
        return new Component<>(name, provided, dependencies, newFactory, eager);
    }

    public static final class Builder<T> {
        private final Qualified<? super T> provided;
        private final List<Dependency> dependencies = new ArrayList<>();
        private String name;
        private ComponentFactory<T> factory;
        private boolean eager;

        private Builder(Qualified<? super T> provided) {
            this.provided = provided;
        }

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Builder<T> eagerInDefaultApp() {
            eager = true;
            return this;
        }

        public Component<T> build() {
            if (factory == null) throw new IllegalStateException("Missing factory for " + provided);
            return new Component<>(name, provided, dependencies, factory, eager);
        }
    }
}
