/*
 * Serializable shapes of the browse tree: a category holds its top-level items, and an item may
 * hold children of the same type, so folders nest to any depth. Every item field except mediaId
 * defaults to null, so an item needs only its id.
 */
package com.norrivo.trackplayer.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class BrowseCategory(
    val mediaId: String,
    val title: String,
    val items: List<BrowseMediaItem>
)

@Serializable
data class BrowseMediaItem(
    val mediaId: String,
    val url: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val albumTitle: String? = null,
    val artworkUrl: String? = null,
    val duration: Double? = null,
    val isLive: Boolean? = null,
    val extras: JsonObject? = null,
    val children: List<BrowseMediaItem>? = null
) {
    /** Derived, not stored: an item with a url plays; a folder (children, no url) does not. */
    val isPlayable: Boolean
        get() = url != null
}
