/*
 * Wraps a RecyclerView of Content rows and a "more" control in a LinearLayout, and sends both list
 * taps and item taps to one Listener. The adapter is built at construction over the contents list.
 * update refills that same list in place, then tells the adapter to redraw every row.
 */
package custom.top

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.seldedex.ma2.content.Content
import com.seldedex.ma2.databinding.CustomLayoutContentBaseBinding
import com.seldedex.ma2.util.imaging.ImagingUtil

class ContentBaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface Listener {
        fun onClickList()
        fun onClick(data: Content)
    }

    /**
     * This list is shared with ContentAdapter, so replacing it instead of changing it in place
     * would leave the adapter showing the old items.
     */
    private val contents: ArrayList<Content> = arrayListOf()

    private var listener: Listener? = null
    fun setListener(listener: Listener?) { this.listener = listener }

    private val _binding = CustomLayoutContentBaseBinding.inflate(LayoutInflater.from(context), this)
    val binding: CustomLayoutContentBaseBinding
        get() = _binding

    init {
        binding.apply {
            more.setOnClickListener {
                this@ContentBaseView.listener?.onClickList()
            }
            val adapter = ContentAdapter(contents, ImagingUtil.getImageLoader(context)).apply {
                setOnItemClickListener(object : ContentAdapter.OnItemClickListener {
                    override fun onItemClick(content: Content) {
                        this@ContentBaseView.listener?.onClick(content)
                    }
                })
            }
            content.adapter = adapter
        }
    }

    fun update(list: List<Content>?) {
        contents.clear()
        // A null list clears every row.
        contents.addAll(list ?: emptyList())
        binding.content.adapter?.notifyDataSetChanged()
    }
}
