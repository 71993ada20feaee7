/*
 * Shows one Content item as a title, body text, start date and one image inside an inflated
 * layout. Assigning data fills the text views at once, then starts a coroutine in a view-owned
 * main-thread scope that fetches the image through the injected Coil ImageLoader. Each new
 * assignment cancels the pending fetch, so a slow earlier request cannot overwrite the newer
 * item's image.
 */
package custom.top

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.content.Content
import com.seldedex.ma2.databinding.CustomLayoutContentBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    private val imageLoader: ImageLoader,
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * The scope has its own Job, so cancelChildren stops pending image loads without ending the
     * scope, and later assignments can still launch.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    private lateinit var _binding: CustomLayoutContentBinding

    val binding: CustomLayoutContentBinding
        get() = _binding

    init {
        val inflater = LayoutInflater.from(context)
        _binding = CustomLayoutContentBinding.inflate(inflater, this, true)
    }

    /**
     * Null clears all three text views and the image, and no request is built because the
     * coroutine returns early.
     */
    var data: Content? = null
        set(value) {
            field = value
            binding.title.text = value?.contentTitle
            binding.text.text = value?.contentText
            binding.date.text = value?.eventStartDateTime?.dateTimeString

            // Only the first content image is shown; the earlier load and image go first.
            loadImageScope.coroutineContext.cancelChildren()
            binding.image.setImageDrawable(null)
            loadImageScope.launch {
                val image = value?.contentImages?.firstOrNull() ?: return@launch

                val request = async {
                    ImageRequest.Builder(context)
                        .data(image.imageUrl)
                        .build()
                }.await()

                // execute suspends until the load completes, so cancelling this coroutine from the
                // setter also cancels the in-flight request.
                val drawable = imageLoader.execute(request).drawable

                withContext(Dispatchers.Main) {
                    binding.image.setImageDrawable(drawable)
                }
            }
        }
}
