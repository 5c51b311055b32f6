// Stand-in for the Baidu Mobads SDK's obfuscated internal com.baidu.mobads.sdk.internal.c, a keyed
// registry of SDK objects; the app calls only the lookup (NetUtils.lookupObject). Nothing registers here.
package com.baidu.mobads.sdk.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class c {
    private static final c INSTANCE = new c();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static c a() { return INSTANCE; }

    public Entry a(String key) { return new Entry(values.get(key)); }

    public static final class Entry {
        private final Object value;

        Entry(Object value) { this.value = value; }

        public Object a() { return value; }
    }
}
