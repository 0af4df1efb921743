/*
 * Serializable holder for a list of AbilityItem objects; the getter returns the live list and the
 * setter replaces it, so callers share one instance.
 */
package com.baidu.poly.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AbilityHolder implements Serializable {
    private ArrayList<AbilityItem> abilities = new ArrayList<AbilityItem>();

    public ArrayList<AbilityItem> getAbilities() {
        return abilities;
    }

    public void noteName(String name) {

    }

    public void setAbilities(ArrayList<AbilityItem> abilities) {
        this.abilities = abilities;
    }
}
