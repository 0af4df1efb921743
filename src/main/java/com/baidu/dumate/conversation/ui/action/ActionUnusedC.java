/*
 * Empty final class; it cannot be subclassed and defines no members.
 */
package com.baidu.dumate.conversation.ui.action;

public final class ActionUnusedC {
}
