/*
 * Checks that a newly built cast button targets the receiver app id kept in shared preferences:
 * the Cast default receiver while nothing is stored, then the id from a stored config's
 * android.cast option.
 */
package com.norrivo.trackplayer

import android.view.ContextThemeWrapper
import androidx.mediarouter.app.MediaRouteButton
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.cast.CastMediaControlIntent
import com.norrivo.trackplayer.models.PlayerConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastButtonManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a new manager and button on every call, so a value stored between calls is seen; the
     * AppCompat-themed wrapper supplies the theme the button needs.
     */
    private fun buttonCategories(): List<String> {
        val reactContext = BridgeReactContext(app)
        val manager = TrackPlayerPackage().createViewManagers(reactContext).single { it.name == "TrackPlayerCastButton" }
        val themed = ThemedReactContext(reactContext, ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat), null, -1)
        val button = manager.createView(1, themed, null, null, JSResponderHandler()) as MediaRouteButton
        return button.routeSelector.controlCategories
    }

    @Test
    fun castButtonSelectsStoredReceiverOrDefault() {
        val defaultId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
        assertEquals(listOf(CastMediaControlIntent.categoryForCast(defaultId)), buttonCategories())

        // The default is asserted first, before this test stores anything; storing a config with
        // only android.cast set is enough to change the category.
        PlayerConfig.fromReadableMap(JavaOnlyMap.of("android", JavaOnlyMap.of("cast", "ABCD1234"))).store(app)
        assertEquals(listOf(CastMediaControlIntent.categoryForCast("ABCD1234")), buttonCategories())
    }
}
