/*
 * PlayerConfig maps lowercase JavaScript option strings such as "network", "stop" or "hybrid" onto
 * these constants.
 */
package com.norrivo.trackplayer.models

enum class WakeMode { NONE, LOCAL, NETWORK }

enum class TaskRemovedBehavior { CONTINUE, STOP }

enum class PlayerCommand { PLAY_PAUSE, SKIP_FORWARD, SKIP_BACKWARD, SEEK, STOP, NEXT, PREVIOUS }

enum class RemoteControlHandling { NATIVE, JS, HYBRID }
