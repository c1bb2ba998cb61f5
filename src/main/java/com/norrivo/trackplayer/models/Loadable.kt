/*
 * Contract for state saved through a Context and read back later.
 */
package com.norrivo.trackplayer.models

import android.content.Context

/**
 * Kept in the app's shared preferences: store writes it, load reads back what was stored.
 */
interface Loadable {
    fun store(context: Context)

    fun load(context: Context): Loadable
}
