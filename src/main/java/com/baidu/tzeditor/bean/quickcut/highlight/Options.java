package com.baidu.tzeditor.bean.quickcut.highlight;

/**
 * Has no fields. Deserializing any JSON object into it yields an empty instance, and serializing
 * it yields an empty object.
 */
public class Options {

    public Options() {
    }
}
