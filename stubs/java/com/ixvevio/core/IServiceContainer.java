// Stand-in for the outside charting library com.ixvevio: services of a surface, looked up by type.
package com.ixvevio.core;

import java.util.HashMap;
import java.util.Map;

public class IServiceContainer {
    private final Map<Class<?>, Object> services = new HashMap<>();

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
