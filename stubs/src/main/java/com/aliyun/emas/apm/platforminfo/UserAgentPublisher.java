// Stands for the APM SDK's UserAgentPublisher: the names and versions of the APM modules in use.
package com.aliyun.emas.apm.platforminfo;

import org.json.JSONArray;

public interface UserAgentPublisher {
    JSONArray getLibraryVersions();
}
