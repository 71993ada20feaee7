/*
 * Holds the single palette that all SDK views read, as a replaceable data class of ARGB ints.
 */
package com.seldedex.ma2.view

/**
 * Look of the SDK's screens: the colour palette every view reads.
 */
object NautilusView {
    /**
     * Views read the palette when they are built, so a replaced palette reaches only views created
     * afterwards.
     */
    var color: NautilusViewColor = NautilusViewColor()
}

/**
 * The palette (ARGB colour ints).
 */
data class NautilusViewColor(
    val foundation: Int = 0xFFFFFFFF.toInt(),
    val foundationLow: Int = 0xFFF2F2F2.toInt(),
    val onFoundation: Int = 0xFF212121.toInt(),
    val onFoundationLow: Int = 0xFF616161.toInt(),
    val onFoundationModestText: Int = 0xFF8A8A8A.toInt(),
    val topBar: Int = 0xFF1E4E8C.toInt(),
    val onTopBar: Int = 0xFFFFFFFF.toInt(),
    val accent: Int = 0xFFE0662B.toInt(),
    val onAccent: Int = 0xFFFFFFFF.toInt(),
    val shadow: Int = 0x33000000,
    val overlayDeep: Int = 0x99000000.toInt()
)
