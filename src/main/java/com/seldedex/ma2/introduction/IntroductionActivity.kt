package com.seldedex.ma2.introduction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.seldedex.ma2.view.NautilusView

/**
 * The introduction: pages of images with an indicator; the action button goes to the next page
 * and, on the last one, closes the screen with RESULT_OK.
 */
class IntroductionActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, IntroductionActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, IntroductionFragment()).commit()
        }
    }
}

class IntroductionFragment : Fragment() {

    private val pages = listOf(
        com.seldedex.ma2.R.drawable.introduction_page_1,
        com.seldedex.ma2.R.drawable.introduction_page_2,
        com.seldedex.ma2.R.drawable.introduction_page_3
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_introduction, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager2>(R.id.pager)
        val indicator = view.findViewById<LinearLayout>(R.id.page_indicator)
        val button = view.findViewById<Button>(R.id.action_button)
        pager.adapter = PageAdapter(pages)
        pages.forEach { _ ->
            indicator.addView(TextView(requireContext()).apply { text = "●"; setPadding(8, 0, 8, 0) })
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                for (i in 0 until indicator.childCount) {
                    (indicator.getChildAt(i) as TextView).setTextColor(
                        if (i == position) NautilusView.color.accent else NautilusView.color.onFoundationModestText
                    )
                }
                button.setText(
                    if (position == pages.lastIndex) com.seldedex.ma2.R.string.introduction_start_button
                    else com.seldedex.ma2.R.string.introduction_next_button
                )
            }
        })
        button.setOnClickListener {
            if (pager.currentItem < pages.lastIndex) {
                pager.currentItem = pager.currentItem + 1
            } else {
                requireActivity().setResult(Activity.RESULT_OK, Intent())
                requireActivity().finish()
            }
        }
    }

    private class PageAdapter(private val pages: List<Int>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_introduction_item, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<ImageView>(R.id.item_image).setImageResource(pages[position])
            holder.itemView.findViewById<View>(R.id.item_action_button_shape).visibility =
                if (position == pages.lastIndex) View.VISIBLE else View.INVISIBLE
        }

        override fun getItemCount() = pages.size
    }
}
