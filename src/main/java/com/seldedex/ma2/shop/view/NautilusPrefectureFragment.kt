/*
 * Shows every name from the shop_prefecture_names array as a multiple-choice list and pre-checks
 * the codes passed in the arguments. On the done button it returns the checked codes to the
 * hosting Activity as its result and finishes it. Codes are 1-based positions in that array, so
 * code n is row n - 1.
 */
package com.seldedex.ma2.shop.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.seldedex.ma2.shop.R

/**
 * 都道府県を複数選択し、決定で選んだコード(1〜47)を NautilusPrefectureNavParams の結果として返す。
 */
class NautilusPrefectureFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(navParams: Bundle) = NautilusPrefectureFragment().apply { arguments = navParams }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.shop_fragment_prefecture, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val names = resources.getStringArray(R.array.shop_prefecture_names)
        val list = view.findViewById<ListView>(R.id.shop_prefecture_list).apply {
            choiceMode = ListView.CHOICE_MODE_MULTIPLE
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, names)
        }
        // This runs only on a fresh start, because after recreation the ListView restores its own
        // checked rows. Codes outside 1..names.size are dropped rather than checking a row that
        // does not exist.
        if (savedInstanceState == null) {
            NautilusPrefectureNavParams.selectedPrefectureCodeList(arguments)
                .filter { it in 1..names.size }
                .forEach { list.setItemChecked(it - 1, true) }
        }
        view.findViewById<Button>(R.id.shop_prefecture_done).setOnClickListener {
            val checked = list.checkedItemPositions
            // Rows absent from checkedItemPositions read as false. Codes come out ascending, e.g.
            // rows 0 and 12 give [1, 13].
            val codes = names.indices.filter { checked[it] }.map { it + 1 }
            requireActivity().apply {
                setResult(Activity.RESULT_OK, Intent().putExtras(NautilusPrefectureNavParams.createBundle(codes)))
                finish()
            }
        }
    }
}
