/*
 * Builds the cast button without a device: Robolectric supplies the Application, a bridge context
 * wraps it, and the package's view manager is picked out by its registered name. The manager then
 * creates the view inside a themed React context, and the button's route selector is printed.
 */
package com.norrivo.trackplayer

import android.view.ContextThemeWrapper
import androidx.mediarouter.app.MediaRouteButton
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Does the host's part under Robolectric: mvn -B test -Dtest=CastButtonExample
 */
@RunWith(RobolectricTestRunner::class)
class CastButtonExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val reactContext = BridgeReactContext(app)
        // single throws unless exactly one manager carries this name.
        val manager = TrackPlayerPackage().createViewManagers(reactContext).single { it.name == "TrackPlayerCastButton" }
        // Plays the app's Activity, whose AppCompat theme the button needs.
        val activity = ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat)
        val themed = ThemedReactContext(reactContext, activity, null, -1)
        val button = manager.createView(1, themed, null, null, JSResponderHandler()) as MediaRouteButton
        println("${manager.name}: ${button.routeSelector}")
    }
}
