/*
 * Gson type token that keeps the List<TypedSession> generic type for deserialization.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.request.SessionSidebarRepository
import com.google.gson.reflect.TypeToken

internal class SessionListTypeToken : TypeToken<List<SessionSidebarRepository.TypedSession>>()
