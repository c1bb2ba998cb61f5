/*
 * Plugs the library into a React Native host: the host calls both factory methods, and every call
 * to createViewManagers builds a new CastButtonManager around the context it is given.
 */
package com.norrivo.trackplayer

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * What the React Native host registers: the cast button's view manager, and no native modules.
 */
class TrackPlayerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(CastButtonManager(reactContext))
}
