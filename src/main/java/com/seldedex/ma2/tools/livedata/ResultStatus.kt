/*
 * In the stamp detail view model only SUCCEEDED and FAILED are ever set.
 */
package com.seldedex.ma2.tools.livedata

/**
 * Outcome carried by a result event: WARN is a success with something to note.
 */
enum class ResultStatus {
    SUCCEEDED,
    WARN,
    FAILED
}
