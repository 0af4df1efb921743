// Stand-in for the Poly cashier SDK's WeChat auto-renew signing plugin (com.baidu.poly.wallet.paychannel.WechatSignAutoRenew); the stand-in cashier never calls
// a channel, so it only has to exist.
package com.baidu.poly.wallet.paychannel;

public class WechatSignAutoRenew {
}
