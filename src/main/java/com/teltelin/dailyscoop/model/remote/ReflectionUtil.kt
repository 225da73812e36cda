package com.teltelin.dailyscoop.model.remote

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Turns the objects kept in the preferences into JSON and back. An empty or unreadable string
 * gives a new empty instance of the class, never null.
 */
class ReflectionUtil {
    private val gson = Gson()

    fun gsonFromClass(value: Any?): String = gson.toJson(value)

    fun <T> gsonToClass(json: String?, clazz: Class<T>): T {
        if (json.isNullOrBlank()) return newInstance(clazz)
        return try {
            gson.fromJson(json, clazz) ?: newInstance(clazz)
        } catch (e: JsonParseException) {
            newInstance(clazz)
        }
    }

    private fun <T> newInstance(clazz: Class<T>): T = clazz.getDeclaredConstructor().newInstance()
}
