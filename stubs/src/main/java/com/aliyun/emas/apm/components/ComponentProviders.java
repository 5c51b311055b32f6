// Stands for the APM SDK's ComponentProviders: the value a provider gives when it has nothing else.
package com.aliyun.emas.apm.components;

public final class ComponentProviders {
    private ComponentProviders() {
    }

    public static Object defaultValue() {
        return null;
    }
}
