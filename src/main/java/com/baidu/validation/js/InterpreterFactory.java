/*
 * Resolves a script action name to an interpreter by reflection: the name becomes a class name in
 * the interpreter package, that class is built with its no-argument constructor, and the result is
 * tagged with the original action name. Any failure yields null, which callers treat as an
 * unsupported action.
 */
package com.baidu.validation.js;

import android.text.TextUtils;

import app.util.LogUtil;

public class InterpreterFactory {
    public BaseInterpreter createInterpreter(String jsAction) {
        return instantiateInterpreter(jsAction);
    }

    private BaseInterpreter instantiateInterpreter(String jsAction) {
        // Empty or null names are rejected before any reflection.
        if (TextUtils.isEmpty(jsAction)) return null;
        try {
            String className = toInterpreterClassName(jsAction);
            Class<?> clazz = Class.forName(className);
            // The class needs an accessible no-argument constructor and must extend
            // BaseInterpreter; otherwise the exception is logged and null returned.
            BaseInterpreter interpreter = (BaseInterpreter) clazz.newInstance();
            // The interpreter keeps the raw action name, not the class name, and passes it back
            // through its callback.
            interpreter.setName(jsAction);
            return interpreter;
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * Maps an action name such as "a_b_c" to the interpreter class "...interpreter.ABC".
     */
    private static String toInterpreterClassName(String aidlName) {
        String[] split = aidlName.split("_");
        StringBuilder interpreterClassNameBuilder = new StringBuilder();
        interpreterClassNameBuilder.append("com.baidu.validation.js.interpreter.");

        for (int i = 0; i < split.length; i++) {
            char[] chars = split[i].toCharArray();
            // Only a lowercase ASCII first letter changes; subtracting 32 maps 'a' (97) to 'A'
            // (65). For "action_validation_result" the segments become "Action", "Validation",
            // "Result", giving ActionValidationResult.
            if (chars[0] >= 'a' && chars[0] <= 'z') {
                int k = (int) chars[0] - 32;
                chars[0] = (char) k;
            }
            interpreterClassNameBuilder.append(new String(chars));
        }

        return interpreterClassNameBuilder.toString();
    }

    public static InterpreterFactory getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * INSTANCE is created when the holder class is first initialized, which the JVM does once and
     * thread-safely.
     */
    public static class SingletonHolder {
        private static final InterpreterFactory INSTANCE = new InterpreterFactory();

        public static InterpreterFactory getInstance() {
            return INSTANCE;
        }
    }

    private InterpreterFactory() {
    }
}
