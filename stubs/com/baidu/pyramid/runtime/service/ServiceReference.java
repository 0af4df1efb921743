// Stand-in for the pyramid runtime's service key (Baidu component SDK, not served by any registry):
// names a service and, in this stand-in, how to make its default implementation.
package com.baidu.pyramid.runtime.service;

import java.util.concurrent.Callable;

public final class ServiceReference<T> {
    final String name;
    final Callable<T> factory;

    public ServiceReference(String name, Callable<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    @Override
    public String toString() {
        return name;
    }
}
