/*
 * Keeps an ordered, lazily created list of a_2 parameters on top of BaseFxInfo, with fluent
 * setters and a lookup by name. copy hands off to copy_2, which copies the base state first and
 * then rebuilds this list from another CompoundFxInfo.
 */
package com.baidu.tzeditor.business.drafteditar.data.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import r4.a_2;
import r4.b_2;

public class CompoundFxInfo extends BaseFxInfo {

    private List<a_2> paramList;

    public static CompoundFxInfo create() {
        return new CompoundFxInfo();
    }

    /**
     * A null param is ignored. The list is created on the first add, and its capacity of 6 only
     * sizes the backing array.
     */
    public CompoundFxInfo addParam(a_2 param) {
        if (param == null) {
            return this;
        }
        if (paramList == null) {
            paramList = new ArrayList<>(6);
        }

        paramList.add(param);
        return this;
    }

    /**
     * A linear scan that returns the first item whose b equals name, so with duplicates the
     * earlier entry wins. A null list or an empty name returns null.
     */
    public a_2 findParam(String name) {
        if (paramList == null) {
            return null;
        }

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        for (a_2 parameter : paramList) {
            if (name.equals(parameter.b)) {
                return parameter;
            }
        }

        return null;
    }

    public List<a_2> getParamList() {
        return paramList;
    }

    /**
     * Stores the given list object itself, and later addParam calls append to it.
     */
    public CompoundFxInfo setParamList(List<a_2> paramList) {
        this.paramList = paramList;
        return this;
    }

    @Override
    public String toString() {
        return "CompoundFxInfo{" +
                "paramList=" + paramList +
                '}';
    }

    @Override
    public b_2 copy(b_2 other) {
        return copy_2(other);
    }

    /**
     * If other is not a CompoundFxInfo, only the base state is copied and paramList is left as it
     * was. Otherwise the current items are cleared and each source item is re-added as new
     * a_2(item).
     */
    @Override
    public BaseFxInfo copy_2(b_2 other) {
        super.copy_2(other);

        if (other instanceof CompoundFxInfo) {
            if (paramList != null) {
                paramList.clear();
            }

            List<a_2> parameterList = ((CompoundFxInfo) other).paramList;
            if (parameterList != null) {
                for (a_2 parameter : parameterList) {
                    addParam(new a_2(parameter));
                }
            }
        }
        return this;
    }
}
