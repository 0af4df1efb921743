// Stand-in for the Poly cashier SDK's payment channel plugin (com.baidu.poly.wallet.paychannel.ChannelPay); the stand-in cashier never calls
// a channel, so it only has to exist.
package com.baidu.poly.wallet.paychannel;

public class ChannelPay {
}
