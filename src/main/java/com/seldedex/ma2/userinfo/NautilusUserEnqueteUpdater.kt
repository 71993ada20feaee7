/*
 * Records edited survey answers keyed by item. On build it keeps only the answers that differ from
 * the stored answer and groups them per survey, following the order of groups and of each group's
 * items. Items are keys by data-class equality, so a later call for the same item replaces the
 * earlier answer. Answers for items found in no group are ignored by build.
 */
package com.seldedex.ma2.userinfo

import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswer
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswerItem
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteGroup
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteItem

/**
 * Collects answers to the survey items of [groups]; [build] gives, per survey, the answers that
 * differ from the stored ones, or null when none does.
 */
class NautilusUserEnqueteUpdater(private val groups: List<NautilusUserEnqueteGroup>) {
    /** Edited answers by item; a removed answer is an item with no choice. */
    private val answers = linkedMapOf<NautilusUserEnqueteItem, NautilusUserEnqueteAnswerItem>()

    fun selectItem(item: NautilusUserEnqueteItem, selectedItemId: Int) {
        answers[item] = NautilusUserEnqueteAnswerItem(item.enqueteItemId, selectedOptionId = selectedItemId)
    }

    fun deselectItem(item: NautilusUserEnqueteItem) {
        answers[item] = NautilusUserEnqueteAnswerItem(item.enqueteItemId)
    }

    fun selectItems(item: NautilusUserEnqueteItem, selectedItemIds: List<Int>) {
        answers[item] = NautilusUserEnqueteAnswerItem(item.enqueteItemId, selectedOptionIds = selectedItemIds)
    }

    fun deselectItems(item: NautilusUserEnqueteItem) {
        // An empty list, unlike deselectItem's answer with no ids, is compared as a
        // multiple-selection answer.
        answers[item] = NautilusUserEnqueteAnswerItem(item.enqueteItemId, selectedOptionIds = emptyList())
    }

    fun build(): List<NautilusUserEnqueteAnswer>? {
        val changed = groups.mapNotNull { group ->
            val items = group.items.mapNotNull { item -> answers[item]?.takeIf { isChanged(item, it) } }
            if (items.isEmpty()) null else NautilusUserEnqueteAnswer(group.enqueteId, items)
        }
        // Null rather than an empty list when nothing changed.
        return changed.ifEmpty { null }
    }

    /**
     * A list answer is compared as a set against selectedItems, with null taken as empty, so order
     * and duplicates don't count: [2, 1] against a stored [1, 2] is unchanged. Otherwise the
     * single id is compared, so deselectItem on an item with no stored selection counts as
     * unchanged.
     */
    private fun isChanged(item: NautilusUserEnqueteItem, answer: NautilusUserEnqueteAnswerItem): Boolean =
        answer.selectedOptionIds?.let { it.toSet() != item.selectedItems.orEmpty().toSet() }
            ?: (answer.selectedOptionId != item.selectedItem)
}
