/*
 * Final class with an empty body, carrying no state and no behaviour.
 */
package com.baidu.dumate.conversation.ui.action;

public final class ActionUnusedB {
}
