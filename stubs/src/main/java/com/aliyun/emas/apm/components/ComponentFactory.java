// Stands for the APM SDK's ComponentFactory: builds a component from the container.
package com.aliyun.emas.apm.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
