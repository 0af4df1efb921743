/*
 * testLookupContact calls ContactsContract.Contacts.lookupContact with null arguments, prints any
 * exception, and logs a marker. testThread constructs a Runnable whose run sleeps 10 ms and then
 * logs.
 */
package com.baidu.tzeditor.hook;

import android.provider.ContactsContract;

import com.baidu.tzeditor.base.utils.LogUtil;

public class HookTest {
    public HookTest() {
    }

    public static void testLookupContact() {
        try {
            ContactsContract.Contacts.lookupContact(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged whether or not the lookup threw, since the catch above swallows it.
        LogUtil.logMessage("devtest", "HookTest");
    }

    public void testThread() {
        new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                LogUtil.logMessage("devtest", "testThread end");
            }
        };
    }
}
