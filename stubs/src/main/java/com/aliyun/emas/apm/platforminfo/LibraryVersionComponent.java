// Stands for the APM SDK's LibraryVersionComponent: a component announcing one module's name and version.
package com.aliyun.emas.apm.platforminfo;

import com.aliyun.emas.apm.components.Component;

public final class LibraryVersionComponent {
    final String name;
    final String version;

    private LibraryVersionComponent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Component<LibraryVersionComponent> create(String name, String version) {
        return Component.builder(LibraryVersionComponent.class)
                .factory(c -> new LibraryVersionComponent(name, version)).build();
    }
}
