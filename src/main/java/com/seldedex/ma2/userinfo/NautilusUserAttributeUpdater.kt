/*
 * Builds an edited copy of the member's attributes through data-class copies, so current is never
 * changed and each setter replaces edited. Calls may come in any order, and the last call for a
 * field wins.
 */
package com.seldedex.ma2.userinfo

import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.userinfo.entity.NautilusUserAttribute
import com.seldedex.ma2.userinfo.entity.NautilusUserGenderType
import com.seldedex.ma2.util.geo.NautilusPrefectureCode

/**
 * Collects edits to [current]; [build] gives the edited attributes, or null when they equal it.
 */
class NautilusUserAttributeUpdater(private val current: NautilusUserAttribute) {
    private var edited = current

    fun setBirthday(birthday: NautilusZonedDateTime) {
        // Reformats the ISO timestamp with offset into the stored "yyyy/MM/dd" form.
        edited = edited.copy(
            birthday = DatetimeUtil.changeFormat(birthday.dateTimeString, "uuuu-MM-dd'T'HH:mm:ssXXX", "yyyy/MM/dd")
        )
    }

    fun removeBirthday() {
        edited = edited.copy(birthday = null)
    }

    fun setGender(gender: NautilusUserGenderType) {
        edited = edited.copy(gender = gender)
    }

    fun removeGender() {
        edited = edited.copy(gender = null)
    }

    fun setPrefecture(prefecture: NautilusPrefectureCode) {
        edited = edited.copy(prefecture = prefecture)
    }

    fun removePrefecture() {
        edited = edited.copy(prefecture = null)
    }

    /**
     * Uses data-class equality, so no edits, or setting a field and then restoring its original
     * value, gives null.
     */
    fun build(): NautilusUserAttribute? = edited.takeIf { it != current }
}
