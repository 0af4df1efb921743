// Stand-in for the pyramid runtime's service registry (Baidu component SDK, not served by any
// registry). The SDK wires its services at build time; here each reference makes its own default
// once, on first lookup.
package com.baidu.pyramid.runtime.service;

import java.util.HashMap;
import java.util.Map;

public final class ServiceManager {
    private static final Map<ServiceReference<?>, Object> SERVICES = new HashMap<>();

    private ServiceManager() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(ServiceReference<T> reference) {
        Object service = SERVICES.get(reference);
        if (service == null && reference.factory != null) {
            try {
                service = reference.factory.call();
            } catch (Exception e) {
                return null;
            }
            SERVICES.put(reference, service);
        }
        return (T) service;
    }
}
