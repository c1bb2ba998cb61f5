/*
 * Holds the media browse hierarchy as top-level categories of nested items. The tree is built from
 * a React Native array, saved as JSON in shared preferences and read back from there. If the
 * stored data is missing or fails to decode, loading gives an empty tree. Item and sibling lookups
 * search the categories in order and go depth-first through nested children, returning the first
 * match.
 */
package com.norrivo.trackplayer.models

import android.content.Context
import com.facebook.react.bridge.ReadableArray
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class BrowseTree(
    val categories: List<BrowseCategory> = emptyList()
) {
    /**
     * Serialises the whole tree under the same preferences file and key that load reads, and apply
     * writes the change in the background.
     */
    fun store(context: Context) {
        val prefs = context.getSharedPreferences("TrackPlayerPrefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putString(BROWSE_TREE_KEY, Json.encodeToString(this))
            .apply()
    }

    /**
     * Only top-level categories are matched here, never items nested inside them.
     */
    fun findCategory(mediaId: String): BrowseCategory? {
        return categories.find { it.mediaId == mediaId }
    }

    fun findItem(mediaId: String): BrowseMediaItem? {
        for (category in categories) {
            val found = findItemRecursive(category.items, mediaId)
            if (found != null) return found
        }
        return null
    }

    /**
     * Returns the playable items that share a list with the target, plus the target's index among
     * them; for a list [folder, A, B] where only A and B are playable, looking up B gives ([A, B],
     * 1).
     */
    fun findPlayableSiblings(mediaId: String): Pair<List<BrowseMediaItem>, Int>? {
        for (category in categories) {
            val result = findPlayableSiblingsInList(category.items, mediaId)
            if (result != null) return result
        }
        return null
    }

    companion object {
        private const val BROWSE_TREE_KEY = "browse_tree"

        fun load(context: Context): BrowseTree {
            val prefs = context.getSharedPreferences("TrackPlayerPrefs", Context.MODE_PRIVATE)
            // Missing data and JSON that fails to decode both fall back to an empty tree, so
            // callers never see an exception.
            val stored = prefs.getString(BROWSE_TREE_KEY, null) ?: return BrowseTree()
            return try {
                Json.decodeFromString<BrowseTree>(stored)
            } catch (e: Exception) {
                BrowseTree()
            }
        }

        /**
         * A category entry is skipped without error if its map, mediaId, title or items array is
         * absent.
         */
        fun fromReadableArray(data: ReadableArray): BrowseTree {
            val categories = mutableListOf<BrowseCategory>()
            for (i in 0 until data.size()) {
                val catMap = data.getMap(i) ?: continue
                val mediaId = catMap.getString("mediaId") ?: continue
                val title = catMap.getString("title") ?: continue
                val itemsArray = catMap.getArray("items") ?: continue

                val items = parseItems(itemsArray)
                categories.add(BrowseCategory(mediaId = mediaId, title = title, items = items))
            }
            return BrowseTree(categories = categories)
        }

        private fun parseItems(data: ReadableArray): List<BrowseMediaItem> {
            val items = mutableListOf<BrowseMediaItem>()
            for (i in 0 until data.size()) {
                // Entries without a mediaId are dropped; each optional field stays null when its
                // key is absent.
                val itemMap = data.getMap(i) ?: continue
                val mediaId = itemMap.getString("mediaId") ?: continue

                // Nested children are parsed recursively; a present key whose array reads as null
                // gives null children.
                val children = if (itemMap.hasKey("children")) {
                    itemMap.getArray("children")?.let { parseItems(it) }
                } else null

                val item = BrowseMediaItem(
                    mediaId = mediaId,
                    url = if (itemMap.hasKey("url")) itemMap.getString("url") else null,
                    title = if (itemMap.hasKey("title")) itemMap.getString("title") else null,
                    artist = if (itemMap.hasKey("artist")) itemMap.getString("artist") else null,
                    albumTitle = if (itemMap.hasKey("albumTitle")) itemMap.getString("albumTitle") else null,
                    artworkUrl = if (itemMap.hasKey("artworkUrl")) itemMap.getString("artworkUrl") else null,
                    duration = if (itemMap.hasKey("duration")) itemMap.getDouble("duration") else null,
                    isLive = if (itemMap.hasKey("isLive")) itemMap.getBoolean("isLive") else null,
                    extras = MediaItemExtras.parseJson(itemMap),
                    children = children
                )
                items.add(item)
            }
            return items
        }

        /**
         * Pre-order search checks each item before its children, so a parent hides any descendant
         * with the same mediaId.
         */
        private fun findItemRecursive(items: List<BrowseMediaItem>, mediaId: String): BrowseMediaItem? {
            for (item in items) {
                if (item.mediaId == mediaId) return item
                item.children?.let {
                    val found = findItemRecursive(it, mediaId)
                    if (found != null) return found
                }
            }
            return null
        }

        private fun findPlayableSiblingsInList(items: List<BrowseMediaItem>, mediaId: String): Pair<List<BrowseMediaItem>, Int>? {
            // The index counts only playable entries, so non-playable items between them don't
            // shift it.
            val playables = items.filter { it.isPlayable }
            val index = playables.indexOfFirst { it.mediaId == mediaId }
            if (index >= 0) return playables to index

            // The search goes into children, in list order, only when the target isn't a playable
            // item at this level.
            for (item in items) {
                item.children?.let {
                    val result = findPlayableSiblingsInList(it, mediaId)
                    if (result != null) return result
                }
            }
            return null
        }
    }
}
