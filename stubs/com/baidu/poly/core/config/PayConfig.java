// Stand-in for the Poly cashier SDK's pay configuration (com.baidu.poly.core.config.PayConfig). The stand-in cashier
// opens no panel, so no panel or pay type is configured.
package com.baidu.poly.core.config;

public class PayConfig {
    private static final PayConfig INSTANCE = new PayConfig();

    public static PayConfig getInstance() {
        return INSTANCE;
    }

    public String getPanelType() {
        return "";
    }

    public String getPayType() {
        return "";
    }
}
