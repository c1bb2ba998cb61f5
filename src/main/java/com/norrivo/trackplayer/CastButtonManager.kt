/*
 * Registers a React Native view manager, TrackPlayerCastButton, that creates cast route buttons.
 * Each button takes the receiver app id from the player config, or the default media receiver if
 * none is set, and limits route discovery to that receiver before the Cast framework sets the
 * button up.
 */
package com.norrivo.trackplayer

import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import com.norrivo.trackplayer.models.PlayerConfig
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastButtonFactory

class CastButtonManager(private val reactContext: ReactApplicationContext) : SimpleViewManager<MediaRouteButton>() {
    override fun getName(): String {
        return "TrackPlayerCastButton"
    }

    override fun createViewInstance(context: ThemedReactContext): MediaRouteButton {
        val config = PlayerConfig().load(reactContext)
        val appId = config.castReceiverAppId ?: CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
        val button = MediaRouteButton(context)
        val selector = MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(appId))
            .build()
        button.routeSelector = selector
        // Any setup exception is swallowed, so the button is still returned with only its route
        // selector applied.
        try {
            CastButtonFactory.setUpMediaRouteButton(reactContext, button)
        } catch (_: Exception) {}
        return button
    }
}
