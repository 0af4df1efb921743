// Stand-in for the account SDK's keep-marker interface (com.baidu.sapi2.NoProguard); no registry serves the SDK.
package com.baidu.sapi2;

public interface NoProguard {
}
