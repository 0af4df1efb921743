// Stand-in for the Poly cashier SDK's password-free-pay authorisation screen
// (com.baidu.poly.widget.AgreeNoPwdPayAuthActivity). Signing is billing and not served: the screen closes at once,
// cancelled, so no authorisation is ever granted.
package com.baidu.poly.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.poly.wallet.paychannel.IChannelAuth;

public class AgreeNoPwdPayAuthActivity extends Activity {
    public static Intent createIntent(Context context, String channelOrOrder, String signInfo, IChannelAuth channelAuth,
                                      int typeOrTask, String extra, String source) {
        Intent intent = new Intent(context, AgreeNoPwdPayAuthActivity.class);
        intent.putExtra("key_auth_channel", channelAuth);
        intent.putExtra("source", source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
