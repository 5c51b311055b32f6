// Stands for the APM SDK's EventHandler: receives published events.
package com.aliyun.emas.apm.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
