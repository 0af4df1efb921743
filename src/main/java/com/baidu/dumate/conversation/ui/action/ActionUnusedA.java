/*
 * Declares an empty final class; it has no fields, constructors or methods of its own.
 */
package com.baidu.dumate.conversation.ui.action;

public final class ActionUnusedA {
}
