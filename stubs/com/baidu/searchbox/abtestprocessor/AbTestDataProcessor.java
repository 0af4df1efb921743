// Stand-in for the searchbox A/B-test cloud-control processor (Baidu SDK, not served). It would apply
// the server's cloud-control data for its key; no such data arrives in this build.
package com.baidu.searchbox.abtestprocessor;

public class AbTestDataProcessor {
}
