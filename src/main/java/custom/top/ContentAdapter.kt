/*
 * Shows a list of Content items as rows, each with an image fetched by a coil ImageLoader, and
 * reports row taps to an optional listener. The adapter reads the list it was given on every call,
 * so a caller that changes that list and then notifies the adapter sees the new rows.
 * onBindViewHolder passes each item to its ViewHolder. The holder cancels any load still running
 * for that row, clears the image, and starts a coroutine that loads the item's first image.
 */
package custom.top

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.R
import com.seldedex.ma2.content.Content
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentAdapter(private val list: List<Content>, private val imageLoader: ImageLoader) :
    RecyclerView.Adapter<ContentAdapter.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(content: Content)
    }

    /**
     * Stays null until set, and while it is null row taps do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.custom_adapter_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = list[position]
        holder.bind(content)
        // This is set on every bind so the listener gets the item now at this position, not the
        // one a recycled row showed before.
        holder.layout.setOnClickListener {
            listener?.onItemClick(content)
        }
    }

    override fun getItemCount() = list.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val context = itemView.context

        /**
         * Each holder has its own Job, so cancelChildren in bind stops only this row's loads.
         */
        private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

        private val imageView: ImageView = itemView.findViewById(R.id.image)
        val layout: ConstraintLayout = itemView.findViewById(R.id.layout)

        fun bind(content: Content) {
            // The earlier item's load and image go before this item's.
            loadImageScope.coroutineContext.cancelChildren()
            imageView.setImageDrawable(null)
            loadImageScope.launch {
                // Only the first image is used; a null or empty image list ends the load with the
                // view cleared.
                val image = content.contentImages?.firstOrNull() ?: return@launch
                val deferred = async {
                    ImageRequest.Builder(context).data(image.imageUrl).build()
                }
                // execute suspends until the request ends, and a null drawable leaves the view
                // empty.
                val drawable = imageLoader.execute(deferred.await()).drawable
                withContext(Dispatchers.Main) {
                    imageView.setImageDrawable(drawable)
                }
            }
        }
    }
}
