/*
 * Rewrites the components a registrar supplies so that each named component builds its instance
 * inside a trace section named after it. processRegistrar keeps the registrar's order and returns
 * a new list, and unnamed components pass through unchanged. The replacement factory goes through
 * createInstance to createInstanceTraced, where the factory from before the rewrite actually runs.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class ComponentProcessor implements ComponentRegistrarProcessor {
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        ArrayList<Component<?>> processed = new ArrayList();
        for (Component<?> component : registrar.getComponents()) {
            final String name = component.getName();
            if (name != null) {
                // The unchecked cast lets withFactory accept a factory whose result type is
                // Object.
                @SuppressWarnings("unchecked")
                final Component<Object> original = (Component<Object>) component;
                component =
                        original.withFactory(
                                container -> createInstance(name, original, container));
            }
            processed.add(component);
        }
        return processed;
    }

    private static Object createInstance(String name, Component<?> component, ComponentContainer container) {
        return createInstanceTraced(name, component, container);
    }

    /**
     * 在以组件名命名的追踪区间内创建组件实例 <br/>
     * 通过{@link Component#getFactory()}创建
     *
     * @param name      the name
     * @param component the component
     * @param container the componentContainer
     * @return the created instance
     */
    public static Object createInstanceTraced(String name, Component<?> component, ComponentContainer container) {
        // end runs in finally, so every begin is closed even when the factory throws.
        try {
            TraceSection.begin(name);
            return component.getFactory().create(container);
        } finally {
            TraceSection.end();
        }
    }
}
