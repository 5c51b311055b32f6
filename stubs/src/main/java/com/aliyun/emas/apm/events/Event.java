// Stands for the APM SDK's Event: a typed payload handed to subscribers.
package com.aliyun.emas.apm.events;

public final class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
