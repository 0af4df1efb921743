// Stand-in for the pyramid runtime's "no such service" error (Baidu component SDK, not served).
package com.baidu.pyramid.runtime.service;

public class ServiceNotFoundException extends Exception {
    public ServiceNotFoundException(String message) {
        super(message);
    }
}
