// Stand-in for the Poly cashier SDK's countdown-text hook (com.baidu.poly.dialog.CountdownTextProvider).
package com.baidu.poly.dialog;

public interface CountdownTextProvider {
    boolean isEnabled();

    String getText();
}
