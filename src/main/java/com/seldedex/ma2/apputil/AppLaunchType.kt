/*
 * Names how the launcher activity was opened; AppSettings stores it by name.
 */
package com.seldedex.ma2.apputil

/** How the app was opened: from the launcher, a push notification, or a URL scheme link. */
enum class AppLaunchType {
    NORMAL,
    PUSH_NOTIFICATION,
    URL_SCHEME
}
