// Stand-in for the searchbox plugin-package (APS) cloud-control processor (Baidu SDK, not served). It would apply
// the server's cloud-control data for its key; no such data arrives in this build.
package com.baidu.searchbox.pms.init;

public class ApsCloudControlProcessor {
}
