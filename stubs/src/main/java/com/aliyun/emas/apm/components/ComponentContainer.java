// Stands for the APM SDK's ComponentContainer: looks up components by type.
package com.aliyun.emas.apm.components;

import com.aliyun.emas.apm.inject.Deferred;

import java.util.List;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> T get(Qualified<T> type);

    <T> Deferred<T> getDeferred(Class<T> type);

    <T> List<T> getAll(Class<T> type);
}
