// Stands for the APM SDK's Subscriber: registers handlers for events of a type.
package com.aliyun.emas.apm.events;

public interface Subscriber {
    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
