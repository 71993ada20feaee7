// Stand-in for the Amplitude session replay plugin (not reachable here): it records nothing; the
// stand-in Amplitude keeps it in its plugin list so the setting can be seen to take effect.
package com.amplitude.android.plugins

/**
 * Empty here; Amplitude's real plugin records session replays.
 */
class SessionReplayPlugin
