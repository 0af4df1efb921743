/*
 * Empty marker interface with no methods for implementers to provide.
 */
package com.baidu.haokan.photoview;

public interface PhotoCallback {
}
