/*
 * Fixes how JavaScript options map onto PlayerConfig: a full option map against a hand-built
 * value, empty input against the defaults, a preferences round trip, and withCommands against a
 * copy changing only the command fields.
 */
package com.norrivo.trackplayer.models

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.norrivo.trackplayer.models.RemoteControlHandling.HYBRID
import com.norrivo.trackplayer.models.RemoteControlHandling.JS
import com.norrivo.trackplayer.models.RemoteControlHandling.NATIVE
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerConfigTest {
    /**
     * The null X-Empty header value is dropped; the expected headers hold only Authorization.
     */
    private val options = JavaOnlyMap.of(
        "contentType", "speech",
        "handleAudioBecomingNoisy", false,
        "autoUpdateMetadataFromStream", false,
        "audioMixing", "mix",
        "android", JavaOnlyMap.of(
            "wakeMode", "network",
            "skipSilenceEnabled", true,
            "taskRemovedBehavior", "stop",
            "notification", JavaOnlyMap.of("channelId", "playback", "channelName", "Playback", "smallIcon", "ic_note"),
            "cast", "ABCD1234"
        ),
        "cache", JavaOnlyMap.of("maxSizeBytes", 1048576.9, "preloading", JavaOnlyMap.of("window", 3.0)),
        "progressSync", JavaOnlyMap.of(
            "intervalSeconds", 2.5,
            "http", JavaOnlyMap.of("url", "https://sync.test/p", "headers", JavaOnlyMap.of("Authorization", "Bearer t", "X-Empty", null))
        )
    )

    /**
     * Numbers arrive as doubles and are cut, not rounded: 1048576.9 bytes gives 1048576L and a
     * window of 3.0 gives 3.
     */
    private val expected = PlayerConfig(
        contentType = "speech",
        handleAudioBecomingNoisy = false,
        autoUpdateMetadataFromStream = false,
        audioMixing = "mix",
        wakeMode = WakeMode.NETWORK,
        skipSilenceEnabled = true,
        taskRemovedBehavior = TaskRemovedBehavior.STOP,
        notificationChannelId = "playback",
        notificationChannelName = "Playback",
        notificationSmallIcon = "ic_note",
        cacheMaxSizeBytes = 1048576L,
        preloadWindow = 3,
        castReceiverAppId = "ABCD1234",
        progressSyncIntervalSeconds = 2.5,
        progressSyncHttpUrl = "https://sync.test/p",
        progressSyncHttpHeaders = mapOf("Authorization" to "Bearer t")
    )

    @Test
    fun optionsBecomeConfig() {
        assertEquals(expected, PlayerConfig.fromReadableMap(options))
    }

    @Test
    fun absentOptionsGiveDefaultsAndCacheMapAloneGives500MiB() {
        assertEquals(PlayerConfig(), PlayerConfig.fromReadableMap(JavaOnlyMap()))
        // A cache map without maxSizeBytes yields 524,288,000 bytes, that is 500 × 1024 × 1024.
        assertEquals(524_288_000L, PlayerConfig.fromReadableMap(JavaOnlyMap.of("cache", JavaOnlyMap())).cacheMaxSizeBytes)
    }

    @Test
    fun storedConfigLoadsBack() {
        val app = RuntimeEnvironment.getApplication()
        // load runs on a default instance: with nothing stored it gives the defaults, after store
        // it gives the stored config, so the result comes from preferences rather than from the
        // receiver.
        val loadable: Loadable = PlayerConfig()
        assertEquals(PlayerConfig(), loadable.load(app))
        expected.store(app)
        assertEquals(expected, loadable.load(app))
    }

    @Test
    fun commandsApplyHandlingCapabilitiesAndIntervals() {
        val hybrid = expected.withCommands(JavaOnlyMap.of(
            "handling", "hybrid",
            "perCommandHandling", JavaOnlyMap.of("play", "js", "next", "native", "seek", "hybrid"),
            "capabilities", JavaOnlyArray.of("playPause", "next", "rewind", "seek"),
            "forwardInterval", 30.9,
            "backwardInterval", 10.2
        ))
        // Per-command "hybrid" for seek comes out as NATIVE, "rewind" is left out of the
        // capabilities, and 30.9 and 10.2 are truncated to 30 and 10.
        assertEquals(
            expected.copy(
                remoteControlHandling = HYBRID,
                perCommandHandling = mapOf("play" to JS, "next" to NATIVE, "seek" to NATIVE),
                availableCommands = listOf(PlayerCommand.PLAY_PAUSE, PlayerCommand.NEXT, PlayerCommand.SEEK),
                forwardInterval = 30L,
                backwardInterval = 10L
            ),
            hybrid
        )
        // An unrecognised handling value and an empty map both leave the config unchanged; a valid
        // value replaces only remoteControlHandling and keeps the per-command map, capabilities
        // and intervals.
        assertEquals(hybrid, hybrid.withCommands(JavaOnlyMap.of("handling", "loud")))
        assertEquals(hybrid, hybrid.withCommands(JavaOnlyMap()))
        assertEquals(hybrid.copy(remoteControlHandling = JS), hybrid.withCommands(JavaOnlyMap.of("handling", "js")))
    }
}
