/*
 * Holds the loading state and data for a banner carousel and two content lists, exposed as state
 * flows the UI can observe. Calling fetch starts three independent coroutines in viewModelScope.
 * The banner coroutine stores a carousel view and tracks its load through a listener, while the
 * two content requests report back through callbacks that set the list and its state. Each state
 * starts at LOADING and moves to LOADED, EMPTY or ERROR, and an exception thrown inside any
 * launched block sets that section's state to ERROR.
 */
package custom.top

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.NautilusBannerViewEventListener
import com.seldedex.ma2.banner.view.NautilusBannerCarouselView
import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.ContentApiError
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.view.ListLoadState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class TopViewModel(
    application: Application,
) : AndroidViewModel(application), CoroutineScope {

    /**
     * Each section pairs a state flow with its data, and the state starts at LOADING so the UI
     * shows progress before fetch is called.
     */
    val bannerLoading = MutableStateFlow(ListLoadState.LOADING)
    val bannerView = MutableStateFlow<NautilusBannerCarouselView?>(null)
    val contentsLoading = MutableStateFlow(ListLoadState.LOADING)
    val contents = MutableStateFlow<List<Content>>(emptyList())
    val contentsPickUpLoading = MutableStateFlow(ListLoadState.LOADING)
    val contentsPickUp = MutableStateFlow<List<Content>>(emptyList())

    /**
     * コルーチン関連 ===============================================================================
     */
    private val job = Job()
    /**
     * This scope is built from a private Job on the main dispatcher, but the fetches below launch
     * in viewModelScope rather than in this context.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * コンテキスト
     */
    private val context = getApplication<Application>().applicationContext

    /**
     * Lifecycle =====================================================================================
     */
    init {
        // 初期化
        viewModelScope.launch {
            // Resets only the two content sections to their start values; the banner flows are not
            // touched here.
            contentsLoading.value = ListLoadState.LOADING
            contents.value = emptyList()
            contentsPickUpLoading.value = ListLoadState.LOADING
            contentsPickUp.value = emptyList()
        }
    }

    /**
     * 後始末
     */
    override fun onCleared() {
        super.onCleared()
        // Cancels the job behind coroutineContext; viewModelScope itself is cancelled by the
        // framework when the ViewModel is cleared.
        job.cancel()
    }

    /**
     * 情報取得
     */
    fun fetch() {
        // The three requests run independently, so the sections can finish or fail in any order,
        // and calling fetch again starts new requests without cancelling earlier ones.
        fetchBanner()
        fetchContents()
        fetchContentsPickUp()
    }

    /**
     * バナー情報取得
     */
    private fun fetchBanner() {
        // The handler catches only exceptions thrown inside the launched block, not failures
        // reported through the banner listener.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _ , exception -> // 二引数， 1 - コンテクスト, 2 - Throwable
            bannerLoading.value = ListLoadState.ERROR
        }
        viewModelScope.launch(coroutineExceptionHandler) {
            // If no carousel view is returned, nothing is stored and bannerLoading keeps its
            // current value.
            NautilusBanner.getBannerCarouselView(context)?.let {
                it.setCurrentBannerCategory(null)
                it.bannerEventListener = object : NautilusBannerViewEventListener {
                    override fun onStartBannerLoad() {
                        bannerLoading.value = ListLoadState.LOADING
                    }
                    override fun onFinishBannerLoad() {
                        bannerLoading.value = ListLoadState.LOADED
                    }
                    override fun onFailBannerLoad() {
                        // A failed banner load is still reported as LOADED, so only a thrown
                        // exception puts the banner into ERROR.
                        bannerLoading.value = ListLoadState.LOADED
                    }
                }
                // The view is published only after the listener is attached, so observers receive
                // a view that already updates bannerLoading.
                bannerView.value = it
            }
        }
    }

    /**
     * おすすめコンテンツ情報取得
     */
    private fun fetchContents() {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _ , exception -> // 二引数， 1 - コンテクスト, 2 - Throwable
            contentsLoading.value = ListLoadState.ERROR
        }
        viewModelScope.launch(coroutineExceptionHandler) {
            // Requests at most LIMIT items for the one category id from AppSettings, passing null
            // for the other parameters.
            NautilusContent.getCommonContentList(
                null,
                LIMIT,
                null,
                null,
                listOf(AppSettings.customTopContentCategoryId),
                null,
                null,
                object : NautilusContent.ContentListResponseListener {
                    override fun onSuccess(result: List<Content>) {
                        contents.value = result
                        // An empty result maps to EMPTY rather than LOADED: zero items gives
                        // EMPTY, while one to three items give LOADED.
                        contentsLoading.value  = if (result.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED
                    }
                    override fun onApiProcessFailure(error: ContentApiError) {
                        // API-level failures and exceptions both end in ERROR, and the previous
                        // list value is left in place.
                        contentsLoading.value = ListLoadState.ERROR
                    }
                    override fun onFailure(exception: Exception) {
                        contentsLoading.value = ListLoadState.ERROR
                    }
                }
            )
        }
    }

    /**
     * PickUpコンテンツ情報取得
     */
    private fun fetchContentsPickUp() {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _ , exception -> // 二引数， 1 - コンテクスト, 2 - Throwable
            contentsPickUpLoading.value = ListLoadState.ERROR
        }
        viewModelScope.launch(coroutineExceptionHandler) {
            // Uses the same callback handling as fetchContents, but passes no limit or category
            // argument.
            NautilusContent.getFavoriteContentList(
                object : NautilusContent.ContentListResponseListener {
                    override fun onSuccess(result: List<Content>) {
                        contentsPickUp.value = result
                        // Same rule as the recommended list: an empty result gives EMPTY, any
                        // items give LOADED.
                        contentsPickUpLoading.value  = if (result.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED
                    }
                    override fun onApiProcessFailure(error: ContentApiError) {
                        contentsPickUpLoading.value = ListLoadState.ERROR
                    }
                    override fun onFailure(exception: Exception) {
                        contentsPickUpLoading.value = ListLoadState.ERROR
                    }
                }
            )
        }
    }

    companion object {
        /**
         * Maximum item count passed to the recommended-content request; the pick-up request does
         * not use it.
         */
        const val LIMIT = 3
    }
}
