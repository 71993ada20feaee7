/*
 * Lets the application hand the SDK an optional translation plugin.
 */
package com.seldedex.ma2.util.wovn

/**
 * Implemented by the application; null means no translation.
 */
interface NautilusWovnProvider {
    var nautilusWovnPlugin: NautilusWovnPlugin?
}
