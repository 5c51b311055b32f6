// Stands for the APM SDK's ComponentRegistrarProcessor: may rewrite a registrar's components before use.
package com.aliyun.emas.apm.components;

import java.util.List;

public interface ComponentRegistrarProcessor {
    List<Component<?>> processRegistrar(ComponentRegistrar registrar);
}
