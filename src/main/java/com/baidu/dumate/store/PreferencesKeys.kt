/*
 * Builds typed DataStore Preferences keys from plain names, one helper per value type; a stored
 * value is found by its name, so reads and writes must use the same name and type.
 */
package com.baidu.dumate.store

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** Typed DataStore keys by name. */
object PreferencesKeys {
    fun booleanKey(name: String): Preferences.Key<Boolean> = booleanPreferencesKey(name)

    fun stringKey(name: String): Preferences.Key<String> = stringPreferencesKey(name)

    fun longKey(name: String): Preferences.Key<Long> = longPreferencesKey(name)
}
