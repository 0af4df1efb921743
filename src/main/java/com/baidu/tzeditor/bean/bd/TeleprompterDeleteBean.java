/*
 * Declares an empty class with no fields or methods.
 */
package com.baidu.tzeditor.bean.bd;

public class TeleprompterDeleteBean {
}
