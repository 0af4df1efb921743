// Stand-in for the Poly cashier SDK's authorisation channel plugin (com.baidu.poly.wallet.paychannel.ChannelAuth);
// the stand-in cashier never calls a channel, so it only has to exist.
package com.baidu.poly.wallet.paychannel;

public class ChannelAuth implements IChannelAuth {
}
