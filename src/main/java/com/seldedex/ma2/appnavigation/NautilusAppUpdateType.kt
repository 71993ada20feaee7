/*
 * The three outcomes a version check hands to the start screen's update dialog.
 */
package com.seldedex.ma2.appnavigation

/**
 * The outcome of a version check that the app shows: an update it must install, one it may
 * install, or none.
 */
enum class NautilusAppUpdateType {
    REQUIRED,
    AVAILABLE,
    NONE
}
