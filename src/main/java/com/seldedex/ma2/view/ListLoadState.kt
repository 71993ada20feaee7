/*
 * LOADED hides the state view; the other three states show it.
 */
package com.seldedex.ma2.view

/**
 * State of a list screen, as [NautilusListStateView] shows it.
 */
enum class ListLoadState {
    LOADING,
    LOADED,
    EMPTY,
    ERROR
}
