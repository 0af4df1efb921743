// Stand-in for the account SDK's configuration (com.baidu.sapi2.SapiConfiguration): the builder calls the app makes;
// only the context and the agreement flag are kept, the rest configures servers this stand-in never calls.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;

public class SapiConfiguration {
    public final Context context;
    public boolean agreeDangerousProtocol;

    private SapiConfiguration(Builder builder) {
        this.context = builder.context;
        this.agreeDangerousProtocol = builder.agreeDangerousProtocol;
    }

    public void setAgreeDangerousProtocol(boolean agree) {
        this.agreeDangerousProtocol = agree;
    }

    public static class Builder {
        private final Context context;
        private boolean agreeDangerousProtocol;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) { return this; }
        public Builder setRuntimeEnvironment(Domain domain) { return this; }
        public Builder sofireSdkConfig(String appKey, String secKey, int hostId) { return this; }
        public Builder setDebugSupportShareLogin(boolean support) { return this; }
        public Builder fastLoginSupport(FastLoginFeature... features) { return this; }
        public Builder wxAppID(String id) { return this; }
        public Builder qqAppID(String id) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder skin(String url) { return this; }
        public Builder enableShare(boolean enable) { return this; }
        public Builder syncOneKeyLoginInfo(boolean sync) { return this; }
        public Builder setShowCloseBtn(boolean show) { return this; }
        public Builder setSupportFaceLogin(boolean support) { return this; }
        public Builder setSupportTouchLogin(boolean support) { return this; }
        public Builder setSupportMultipleAccounts(boolean support) { return this; }
        public Builder showBottomBack(boolean show) { return this; }
        public Builder customActionBar(boolean custom) { return this; }
        public Builder wauthConfig(String appName, String channel, String version) { return this; }

        public Builder setAgreeDangerousProtocol(boolean agree) {
            this.agreeDangerousProtocol = agree;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
