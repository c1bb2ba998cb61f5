/*
 * Converts a media item's JavaScript extras into a kotlinx JsonObject by recursion: React maps and
 * arrays first become plain Java collections, then each value turns into the matching JSON
 * element.
 */
package com.norrivo.trackplayer.models

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object MediaItemExtras {
    /** The item's optional "extras" map as JSON, or null when the item has none. */
    fun parseJson(itemMap: ReadableMap): JsonObject? {
        if (!itemMap.hasKey("extras")) return null
        // A present but null extras value also gives null; the cast cannot fail, since a
        // ReadableMap always ends as a JsonObject.
        return itemMap.getMap("extras")?.let { toJson(it) as JsonObject }
    }

    /**
     * Strings and any other type become JSON strings through toString.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is ReadableMap -> toJson(value.toHashMap())
        is ReadableArray -> toJson(value.toArrayList())
        is Map<*, *> -> JsonObject(value.entries.associate { (key, v) -> key.toString() to toJson(v) })
        is List<*> -> JsonArray(value.map { toJson(it) })
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
