// Stand-in for the Poly cashier SDK's channel-list error (com.baidu.poly.core.error.ChannelListException).
package com.baidu.poly.core.error;

public class ChannelListException extends Exception {
    public ChannelListException(String message) {
        super(message);
    }
}
