package com.seldedex.ma2.userinfo.entity

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * The surveys of the member as loaded: the backend's current time [date] (ISO-8601) and the
 * survey groups with the member's stored answers.
 */
data class NautilusUserEnqueteList(
    val date: String?,
    val enqueteGroupList: List<NautilusUserEnqueteGroup>
)

/**
 * One survey, open from [publishDate] until [expireDate] (null: no end).
 */
data class NautilusUserEnqueteGroup(
    val enqueteId: Int,
    val enqueteTitle: String,
    val displayIndex: Int,
    val publishDate: NautilusZonedDateTime,
    val expireDate: NautilusZonedDateTime?,
    val items: List<NautilusUserEnqueteItem>
)

/**
 * One question of a survey with the member's stored answer: [selectedItem] (single selection),
 * [selectedItems] (multiple selection) or [inputText] (free text).
 */
data class NautilusUserEnqueteItem(
    val enqueteItemId: Int,
    val enqueteItemTitle: String,
    val displayIndex: Int,
    val enqueteAnswerType: NautilusUserEnqueteAnswerType,
    val isRequired: Boolean,
    val isUpdatable: Boolean,
    val selectionItems: List<NautilusUserEnqueteSelectionItem>?,
    val selectedItem: Int?,
    val selectedItems: List<Int>?,
    val inputText: String?
)

/**
 * One choice of a selection question.
 */
data class NautilusUserEnqueteSelectionItem(
    val id: Int,
    val name: String?
)

/**
 * The member's answers to one survey, as uploaded.
 */
data class NautilusUserEnqueteAnswer(
    val enqueteId: Int,
    val items: List<NautilusUserEnqueteAnswerItem>
)

/**
 * The answer to one question: a choice id, choice ids, or text (null fields: not answered).
 */
data class NautilusUserEnqueteAnswerItem(
    val enqueteItemId: Int,
    val selectedOptionId: Int? = null,
    val selectedOptionIds: List<Int>? = null,
    val inputText: String? = null
)
