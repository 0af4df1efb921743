/*
 * Result codes returned by DucutInterface.init and uninit.
 */
package com.baidu.vis.ducut;

/** 接口错误码 */

public enum StatusCode {
    SUCCESS,
    ILLEGAL_PARAMS,
    INTERNAL_ERR,
    LICENSE_ERR,
    MULTI_INIT
}
