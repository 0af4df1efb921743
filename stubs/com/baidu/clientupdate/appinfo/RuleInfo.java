// Stand-in for the Baidu client-update SDK's prompt rules (Baidu SDK, not served); the app only keeps it.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class RuleInfo implements Serializable {
}
