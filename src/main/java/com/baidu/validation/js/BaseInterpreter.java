/*
 * Base for handlers of script actions: each subclass turns a JsAction into a result string and
 * reports outcomes through the callback under its name.
 */
package com.baidu.validation.js;

public abstract class BaseInterpreter {
    protected String mName;
    protected InterpreterCallback mInterpreterCallback;

    /**
     * Subclasses read mName and mInterpreterCallback, so both should be set before this is called.
     */
    public abstract String interpret(JsAction action);

    public InterpreterCallback getInterpreterCallback() {
        return mInterpreterCallback;
    }

    public String getName() {
        return mName;
    }

    public void setInterpreterCallback(InterpreterCallback interpreterCallback) {
        this.mInterpreterCallback = interpreterCallback;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
