// Stand-in for the Poly cashier SDK's signing-authorisation channel (com.baidu.poly.wallet.paychannel.IChannelAuth),
// passed between the cashier's screens as an Intent extra.
package com.baidu.poly.wallet.paychannel;

import java.io.Serializable;

public interface IChannelAuth extends Serializable {
}
