/*
 * Holds the player's settings, builds them from a React Native options map, and saves and restores
 * them as JSON in shared preferences. fromReadableMap turns the full options map into a config;
 * absent keys mostly take the constructor defaults. withCommands returns a copy in which only the
 * remote-command fields change, and every other field is kept. store writes the whole object under
 * one key in one preference file, and load reads it back from the same place. Those two names must
 * stay identical in both methods.
 */
package com.norrivo.trackplayer.models

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Stored configs are decoded by property name and by enum constant name. Renaming either can make
 * earlier stored JSON fail to decode. A property missing from the stored JSON takes its default
 * here.
 */
@Serializable
internal data class PlayerConfig(
        val contentType: String = "music",
        val handleAudioBecomingNoisy: Boolean = true,
        val autoUpdateMetadataFromStream: Boolean = true,
        val audioMixing: String = "exclusive",
        val wakeMode: WakeMode = WakeMode.NONE,
        val skipSilenceEnabled: Boolean = false,
        val taskRemovedBehavior: TaskRemovedBehavior = TaskRemovedBehavior.CONTINUE,
        val availableCommands: List<PlayerCommand> = listOf(PlayerCommand.PLAY_PAUSE),
        val remoteControlHandling: RemoteControlHandling = RemoteControlHandling.NATIVE,
        val perCommandHandling: Map<String, RemoteControlHandling> = emptyMap(),
        val forwardInterval: Long = 15L,
        val backwardInterval: Long = 15L,
        // Notification configuration
        val notificationChannelId: String? = null,
        val notificationChannelName: String? = null,
        val notificationSmallIcon: String? = null,
        // Cache configuration
        val cacheMaxSizeBytes: Long? = null, // null = no cache, value in bytes
        // Preload configuration
        val preloadWindow: Int = 0, // 0 = disabled, number = preload count
        // Cast configuration
        val castReceiverAppId: String? = null,
    val progressSyncIntervalSeconds: Double = 0.0,
    val progressSyncHttpUrl: String? = null,
    val progressSyncHttpHeaders: Map<String, String>? = null,
) : Loadable {
    /**
     * The write is queued by apply(), so it finishes in the background. A load made right after in
     * the same process still sees the new value through the shared preferences instance.
     */
    override fun store(context: Context) {
        val sharedPrefs = context.getSharedPreferences("TrackPlayerPrefs", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        val configJson = Json.encodeToString(serializer(), this)
        editor.putString(PLAYER_CONFIG_KEY, configJson)
        editor.apply()
    }

    /**
     * The result never depends on the receiver's own values. With nothing stored, a default
     * PlayerConfig is returned. A decoding error is not caught and reaches the caller.
     */
    override fun load(context: Context): PlayerConfig {
        val sharedPrefs = context.getSharedPreferences("TrackPlayerPrefs", Context.MODE_PRIVATE)
        val json = sharedPrefs.getString(PLAYER_CONFIG_KEY, null)
        return if (json != null) {
            Json.decodeFromString(serializer(), json)
        } else {
            PlayerConfig()
        }
    }

    fun withCommands(commands: ReadableMap): PlayerConfig {
        // Any value other than the three known names keeps the handling already set. This includes
        // a missing value, so a call that only changes capabilities leaves the handling alone.
        val handling =
                when (commands.getString("handling")) {
                    "native" -> RemoteControlHandling.NATIVE
                    "js" -> RemoteControlHandling.JS
                    "hybrid" -> RemoteControlHandling.HYBRID
                    else -> this.remoteControlHandling
                }

        // The per-command map is rebuilt only when the resulting handling is HYBRID and the key is
        // present. In that case it replaces the old map instead of merging with it. Unknown values
        // fall back to NATIVE, so {"next":"js","seek":"x"} gives next→JS and seek→NATIVE. If
        // handling switches away from HYBRID, the previous map is kept as it is.
        val perCommandHandling =
                if (handling == RemoteControlHandling.HYBRID && commands.hasKey("perCommandHandling"))
                        buildMap {
                            val perCommandMap = commands.getMap("perCommandHandling")
                            if (perCommandMap != null) {
                                val iterator = perCommandMap.keySetIterator()
                                while (iterator.hasNextKey()) {
                                    val commandName = iterator.nextKey()
                                    val handlingType =
                                            when (perCommandMap.getString(commandName)) {
                                                "native" -> RemoteControlHandling.NATIVE
                                                "js" -> RemoteControlHandling.JS
                                                else -> RemoteControlHandling.NATIVE
                                            }
                                    put(commandName, handlingType)
                                }
                            }
                        }
                else this.perCommandHandling

        // Unknown capability names are dropped, so ["playPause","shuffle","next"] gives
        // [PLAY_PAUSE, NEXT]. A list made only of unknown names gives an empty list, not the old
        // one. The old list is kept only when the key is absent or the array is null.
        val availableCommands =
                if (commands.hasKey("capabilities"))
                        commands.getArray("capabilities")?.toArrayList()?.mapNotNull { capability ->
                            when (capability) {
                                "playPause" -> PlayerCommand.PLAY_PAUSE
                                "skipForward" -> PlayerCommand.SKIP_FORWARD
                                "skipBackward" -> PlayerCommand.SKIP_BACKWARD
                                "seek" -> PlayerCommand.SEEK
                                "stop" -> PlayerCommand.STOP
                                "next" -> PlayerCommand.NEXT
                                "previous" -> PlayerCommand.PREVIOUS
                                else -> null
                            }
                        }
                                ?: this.availableCommands
                else this.availableCommands

        // Intervals arrive as doubles and are cut toward zero by toLong(). For example, 10.9
        // becomes 10 and 0.5 becomes 0.
        return this.copy(
                remoteControlHandling = handling,
                availableCommands = availableCommands,
                perCommandHandling = perCommandHandling,
                forwardInterval =
                        if (commands.hasKey("forwardInterval"))
                                commands.getDouble("forwardInterval").toLong()
                        else this.forwardInterval,
                backwardInterval =
                        if (commands.hasKey("backwardInterval"))
                                commands.getDouble("backwardInterval").toLong()
                        else this.backwardInterval
        )
    }

    companion object {
        private const val PLAYER_CONFIG_KEY = "player_config"

        fun fromReadableMap(map: ReadableMap): PlayerConfig {
            // The wake mode, skip-silence, task-removed, cast and notification settings are all
            // read from the nested "android" map. Without that map they all take their defaults or
            // null.
            val android = map.getMap("android")
            val notification = android?.getMap("notification")
            val cache = map.getMap("cache")

            // taskRemovedBehavior only becomes STOP for the exact string "stop". preloadWindow
            // needs both cache.preloading and its "window" key, and is 0 otherwise.
            return PlayerConfig(
                    contentType = map.getString("contentType") ?: "music",
                    handleAudioBecomingNoisy =
                            if (map.hasKey("handleAudioBecomingNoisy"))
                                    map.getBoolean("handleAudioBecomingNoisy")
                            else true,
                    autoUpdateMetadataFromStream =
                            if (map.hasKey("autoUpdateMetadataFromStream"))
                                    map.getBoolean("autoUpdateMetadataFromStream")
                            else true,
                    audioMixing = map.getString("audioMixing") ?: "exclusive",
                    wakeMode =
                            when (android?.getString("wakeMode")) {
                                "none" -> WakeMode.NONE
                                "local" -> WakeMode.LOCAL
                                "network" -> WakeMode.NETWORK
                                else -> WakeMode.NONE
                            },
                    skipSilenceEnabled =
                            android?.let {
                                // Skip-silence is on only when the android map exists and sets the
                                // flag to true.
                                if (it.hasKey("skipSilenceEnabled"))
                                        it.getBoolean("skipSilenceEnabled")
                                else false
                            }
                                    ?: false,
                    taskRemovedBehavior =
                            when (android?.getString("taskRemovedBehavior")) {
                                "stop" -> TaskRemovedBehavior.STOP
                                else -> TaskRemovedBehavior.CONTINUE
                            },
                    notificationChannelId = notification?.getString("channelId"),
                    notificationChannelName = notification?.getString("channelName"),
                    notificationSmallIcon = notification?.getString("smallIcon"),
                    cacheMaxSizeBytes =
                            cache?.let {
                                // With no "cache" map the size stays null. A "cache" map without
                                // maxSizeBytes gets 500 × 1024 × 1024 = 524288000 bytes.
                                // maxSizeBytes is read as a double, so fractional bytes are
                                // dropped.
                                if (it.hasKey("maxSizeBytes"))
                                        it.getDouble("maxSizeBytes").toLong()
                                else 500L * 1024L * 1024L // Default 500MB
                            },
                    preloadWindow =
                            cache
                                    ?.let { if (it.hasKey("preloading")) it.getMap("preloading") else null }
                                    ?.let { if (it.hasKey("window")) it.getInt("window") else 0 }
                                    ?: 0,
                    castReceiverAppId = android?.let { if (it.hasKey("cast")) it.getString("cast") else null },
                    progressSyncIntervalSeconds = map.getMap("progressSync")
                            ?.let { if (it.hasKey("intervalSeconds")) it.getDouble("intervalSeconds") else 0.0 }
                            ?: 0.0,
                    progressSyncHttpUrl = map.getMap("progressSync")?.getMap("http")?.getString("url"),
                    progressSyncHttpHeaders = map.getMap("progressSync")?.getMap("http")?.getMap("headers")
                            ?.let { headers ->
                                val result = mutableMapOf<String, String>()
                                // Only headers whose getString result is non-null are copied into
                                // the result. The result is null when there is no
                                // progressSync.http.headers map, and an empty map when that map
                                // has no keys.
                                val iterator = headers.keySetIterator()
                                while (iterator.hasNextKey()) {
                                    val key = iterator.nextKey()
                                    headers.getString(key)?.let { result[key] = it }
                                }
                                result
                            },
            )
        }
    }
}
