/*
 * Gives every Context a dataStore extension backed by one Preferences DataStore file,
 * dumate_prefs, shared within this module.
 */
package com.baidu.dumate.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val DATASTORE_NAME = "dumate_prefs"

internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = DATASTORE_NAME)
