// Stands for the APM SDK's ComponentRegistrar: a product's list of components.
package com.aliyun.emas.apm.components;

import java.util.List;

public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
