/*
 * Checks BrowseTree against a hand-built expected tree: conversion from JavaScript arrays, a round
 * trip through shared preferences, a fallback on corrupt stored JSON, and lookups by media id. The
 * fixture mixes playable items, a folder, an id reused at two depths and entries that conversion
 * must drop.
 */
package com.norrivo.trackplayer.models

import android.content.Context
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrowseTreeTest {
    // Categories: [folder [c1, a2 (deeper twin)], a1, a2], then two that are skipped.
    private val tree = BrowseTree.fromReadableArray(JavaOnlyArray.of(
        JavaOnlyMap.of("mediaId", "music", "title", "Music", "items", JavaOnlyArray.of(
            JavaOnlyMap.of("mediaId", "folder", "title", "Albums", "children", JavaOnlyArray.of(
                JavaOnlyMap.of("mediaId", "c1", "url", "https://media.test/c1.mp3"),
                JavaOnlyMap.of("mediaId", "a2", "url", "https://media.test/deep.mp3")
            )),
            JavaOnlyMap.of(
                "mediaId", "a1", "url", "https://media.test/a1.mp3", "title", "One", "artist", "Ann",
                "albumTitle", "First", "artworkUrl", "https://media.test/a1.jpg", "duration", 61.5, "isLive", false,
                "extras", JavaOnlyMap.of("rank", 2.5, "tags", JavaOnlyArray.of("new", true), "meta", JavaOnlyMap.of("k", "v"))
            ),
            JavaOnlyMap.of("title", "No id", "url", "https://media.test/x.mp3"),
            JavaOnlyMap.of("mediaId", "a2", "url", "https://media.test/a2.mp3")
        )),
        JavaOnlyMap.of("mediaId", "untitled", "items", JavaOnlyArray()),
        JavaOnlyMap.of("mediaId", "empty", "title", "Empty", "items", JavaOnlyArray())
    ))

    private val c1 = BrowseMediaItem("c1", url = "https://media.test/c1.mp3")
    private val deepA2 = BrowseMediaItem("a2", url = "https://media.test/deep.mp3")
    /**
     * Positional arguments follow BrowseMediaItem's constructor; the extras cover numbers,
     * strings, booleans, arrays and nested maps.
     */
    private val a1 = BrowseMediaItem(
        "a1", "https://media.test/a1.mp3", "One", "Ann", "First", "https://media.test/a1.jpg", 61.5, false,
        buildJsonObject {
            put("rank", 2.5)
            putJsonArray("tags") { add("new"); add(true) }
            putJsonObject("meta") { put("k", "v") }
        }
    )
    private val a2 = BrowseMediaItem("a2", url = "https://media.test/a2.mp3")
    private val folder = BrowseMediaItem("folder", title = "Albums", children = listOf(c1, deepA2))

    @Test
    fun javaScriptArrayBecomesTree() {
        // The "No id" item and the untitled category are gone while the empty "Empty" category
        // stays, so a missing title, not an empty item list, removes a category; order follows the
        // input.
        assertEquals(
            BrowseTree(listOf(BrowseCategory("music", "Music", listOf(folder, a1, a2)), BrowseCategory("empty", "Empty", emptyList()))),
            tree
        )
    }

    @Test
    fun storedTreeLoadsBackAndMalformedLoadsEmpty() {
        val app = RuntimeEnvironment.getApplication()
        tree.store(app)
        assertEquals(tree, BrowseTree.load(app))
        // Truncated JSON under the key BrowseTree reads must make load return an empty tree rather
        // than throw.
        app.getSharedPreferences("TrackPlayerPrefs", Context.MODE_PRIVATE).edit().putString("browse_tree", "{\"categories\":[").commit()
        assertEquals(BrowseTree(), BrowseTree.load(app))
    }

    @Test
    fun lookups() {
        assertEquals("Music", tree.findCategory("music")?.title)
        assertNull(tree.findCategory("a1"))
        assertEquals(c1, tree.findItem("c1"))
        // The first match in depth-first order wins: the folder's a2 is reached before the
        // top-level a2.
        assertEquals(deepA2, tree.findItem("a2"))
        // Here a2 resolves to the top-level copy instead: its playable siblings are [a1, a2] with
        // the folder filtered out, so its index is 1.
        assertEquals(listOf(a1, a2) to 1, tree.findPlayableSiblings("a2"))
        // For c1 the siblings are the folder's own children, with c1 at index 0.
        assertEquals(listOf(c1, deepA2) to 0, tree.findPlayableSiblings("c1"))
        assertNull(tree.findItem("nope"))
        assertNull(tree.findPlayableSiblings("nope"))
    }
}
