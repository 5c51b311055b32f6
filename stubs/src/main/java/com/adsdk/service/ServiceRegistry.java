// Stand-in for the service registry of the bidding SDK com.adsdk (unknown origin, no public artifact): nothing is registered in the stand-in.
package com.adsdk.service;

import com.adsdk.data.DataContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceRegistry() {}

    public static Object get(String name) { return SERVICES.get(name); }

    public static Object getScoped(String name, DataContext context) { return SERVICES.get(name); }
}
