/*
 * Holds one mutable process-wide value, which AppSetupViewModel sets from the loaded config.
 */
package com.callavia.android.global

/** What the launch hands on to the splash screen. */
object AppConfiguration {
    var splashAd = ""
}
