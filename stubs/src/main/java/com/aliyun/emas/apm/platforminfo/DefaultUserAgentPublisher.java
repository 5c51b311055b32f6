// Stands for the APM SDK's DefaultUserAgentPublisher: lists every registered module version.
package com.aliyun.emas.apm.platforminfo;

import com.aliyun.emas.apm.components.ComponentContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final List<LibraryVersionComponent> versions;

    private DefaultUserAgentPublisher(List<LibraryVersionComponent> versions) {
        this.versions = versions;
    }

    public static UserAgentPublisher fromContainer(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.getAll(LibraryVersionComponent.class));
    }

    @Override
    public JSONArray getLibraryVersions() {
        JSONArray array = new JSONArray();
        try {
            for (LibraryVersionComponent v : versions) {
                array.put(new JSONObject().put("name", v.name).put("version", v.version));
            }
        } catch (JSONException ignored) {
        }
        return array;
    }
}
