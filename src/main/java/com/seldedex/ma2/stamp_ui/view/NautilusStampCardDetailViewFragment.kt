/*
 * Shows one stamp card's detail screen and runs check-in and prize exchange from it. onViewCreated
 * styles the toolbar and state views, observes the view model's stamp card, request result and
 * prize LiveData, then asks the view model for the card. Each delivered card is drawn by
 * observeStampCard, which also wires the check-in button and registers this fragment as the code
 * reader handler. A check-in tap opens the QR reader either directly or after a location request,
 * and the scanned text comes back through handleCodeText to viewModel.checkIn. Request results
 * switch the list state view and pick the error dialogs, and isCheckInUpdate links a check-in to
 * the next card delivery, which may then show the complete dialog.
 */
package com.seldedex.ma2.stamp_ui.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import coil.Coil
import coil.request.ImageRequest
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.code_reader.NautilusCodeFormat
import com.seldedex.ma2.code_reader.NautilusCodeReader
import com.seldedex.ma2.code_reader.NautilusCodeReaderHandler
import com.seldedex.ma2.code_reader.NautilusCodeReaderNavParams
import com.seldedex.ma2.code_reader.NautilusCodeReaderSetting
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusIllegalStateException
import com.seldedex.ma2.core.NautilusUninitializedException
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.StampPrizeExchangeResult
import com.seldedex.ma2.stamp.StampPrizeInfo
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI
import com.seldedex.ma2.stamp_ui.NautilusStampCheckInMethod
import com.seldedex.ma2.stamp_ui.R
import com.seldedex.ma2.stamp_ui.databinding.FragmentStampCardCompleteBinding
import com.seldedex.ma2.stamp_ui.databinding.FragmentStampCardDetailBinding
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardDetailViewFragment.StampCardDetailGetDetailErrorDialogFragment.Companion.buildTerminateErrorDialogFragment
import com.seldedex.ma2.stamp_ui.viewmodel.NautilusStampCardCheckInIntervalFailedException
import com.seldedex.ma2.stamp_ui.viewmodel.NautilusStampCardDetailDataEmptyException
import com.seldedex.ma2.stamp_ui.viewmodel.NautilusStampCardDetailViewModel
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import com.seldedex.ma2.view.NautilusView
import com.seldedex.ma2.view.NautilusWithPushIdConfirmDialogFragment
import com.seldedex.ma2.view.NautilusWithPushIdConfirmDialogResult
import com.seldedex.ma2.view.buildNautilusErrorDialogFragment
import com.seldedex.ma2.view.config.NautilusColor
import com.seldedex.ma2.view.ktx.canGoBack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * スタンプカード詳細画面Fragment
 *
 * 新規インスタンスは[newInstance]を介して取得します。
 *
 * 指定されたスタンプカードIDの情報を取得し、詳細画面として表示します。
 *
 * - 取得した情報に応じて[NautilusStampCardPrizeAdapter]や[StampAdapter]が設定されている画面内のRecyclerViewの表示が更新されます。
 * - チェックインボタンが存在し、タップした場合はチェックイン処理が行われます。
 * - チェックイン成功時はコンプリートダイアログや[NautilusCheckInPrizeDialogFragment]が表示されます。
 * - チェックイン失敗時のエラーダイアログは[StampCardDetailCheckInErrorDialogFragment]が担います。
 */
public class NautilusStampCardDetailViewFragment : Fragment(), NautilusCodeReaderHandler {

    private var _binding: FragmentStampCardDetailBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window _binding is null and
     * checkNotNull throws, so coroutines or callbacks that touch binding must not outlive the
     * view.
     */
    private val binding get() = checkNotNull(_binding)

    // ナビゲーションハラメータの解析
    private val navParams: NautilusStampCardDetailNavParams by lazy {
        // Parsed once on first access, so the arguments Bundle must already be set (see
        // newInstance) before onViewCreated; requireArguments throws otherwise.
        NautilusStampCardDetailNavParams.parse(requireArguments())
    }

    /**
     * 最新のユーザー現在地
     */
    private var latestLocation: Location? = null

    /**
     * ViewModel
     */
    internal val viewModel by viewModels<NautilusStampCardDetailViewModel>()

    /**
     * 表示対象スタンプカード情報（取得前はnull）
     */
    internal var currentStampCard: StampCard? = null

    /**
     * コルーチンスコープ（画像の読み込み用）
     */
    private val loadImageScope = CoroutineScope(Dispatchers.Main)

    /**
     * チェックイン成功後の再取得処理
     *
     * チェックイン成功後に画面の更新を行う場合にtrueとします。
     */
    internal var isCheckInUpdate = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentStampCardDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val stampCardId = navParams.stampCardId
        // isSingle decides both the toolbar navigation (back arrow or close item) and how the
        // fetch error dialogs leave the screen.
        val isSingle = navParams.isSingle

        binding.toolbar.apply {
            title = NautilusStampCardUI.config.detailScreenTitle
            setBackgroundColor(NautilusView.color.topBar)
            setTitleTextColor(NautilusView.color.onTopBar)
            // In single mode the back arrow appears only when the host is an AppCompatActivity
            // that can go back; otherwise the toolbar has no navigation icon at all.
            if (isSingle) {
                (requireActivity() as? AppCompatActivity)?.takeIf { it.canGoBack() }?.let { activity ->
                    navigationIcon =
                        NautilusColor.getNavigationBackArrowDrawable(resources)
                    setNavigationOnClickListener { activity.onSupportNavigateUp() }
                }
            } else {
                // The menu is cleared first so that a recreated view does not collect a second
                // close item with the same id.
                menu?.run {
                    clear()
                    val close = add(Menu.NONE, MENU_DETAIL_CLOSE, Menu.NONE, "")
                    close.setIcon(R.drawable.ma_stampcard_detail_close_button)
                    close.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    close.setOnMenuItemClickListener {
                        // The close item ends the whole host activity rather than popping this
                        // fragment.
                        requireActivity().finish()
                        true
                    }
                }
            }
        }

        binding.listStateView.apply {
            // The screen starts in the loading state until the first GET_STAMP_CARD_LIST result
            // arrives.
            state(ListLoadState.LOADING)
            setBackgroundColor(NautilusView.color.foundationLow)
        }

        // The shadow view sits above the button area and is shown or hidden together with it in
        // observeStampCard.
        binding.viewButtonShadow.apply {
            // スクロールビューとボタンエリアの境にでるシャドウ
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The gradient runs from transparent at the top to the shadow color at the bottom,
                // so the shadow darkens toward the buttons.
                colors = intArrayOf(
                    Color.TRANSPARENT,
                    NautilusView.color.shadow
                )
                gradientType = GradientDrawable.LINEAR_GRADIENT
                orientation = GradientDrawable.Orientation.TOP_BOTTOM
            }
        }
        binding.scrollView.setBackgroundColor(NautilusView.color.foundationLow)
        binding.cardViewStamp.apply {
            // スタンプカードのシャドウ
            outlineAmbientShadowColor =
                NautilusColor.deleteAlphaChannel(NautilusView.color.shadow)
            // deleteAlphaChannel is applied to both outline shadow colors so the card shadow uses
            // the shadow color without its alpha.
            outlineSpotShadowColor =
                NautilusColor.deleteAlphaChannel(NautilusView.color.shadow)
        }
        binding.viewStampContainer.setBackgroundColor(NautilusView.color.foundation)

        binding.listStateView.apply {
            loading(NautilusStampCardUI.config.detailLoadingText)
            // Both the error and empty states retry with the same stampCardId that the screen was
            // opened with.
            error(
                title = NautilusStampCardUI.config.detailLoadErrorTitle,
                message = NautilusStampCardUI.config.detailLoadErrorMessage,
                buttonText = NautilusStampCardUI.config.detailReloadButtonText
            ) { viewModel.fetchStampCard(stampCardId) }
            empty(
                title = NautilusStampCardUI.config.listEmptyStateTitle,
                message = NautilusStampCardUI.config.listEmptyStateMessage,
                showButton = NautilusStampCardUI.config.listEmptyStateShowReloadButton,
                buttonText = NautilusStampCardUI.config.listReloadButtonText
            ) { viewModel.fetchStampCard(stampCardId) }
        }

        binding.swipeRefresh.apply {
            // A pull shows the list state view's loading state instead of the swipe spinner, which
            // is hidden at once; swiping stays disabled until a card is delivered or the fetch
            // fails, so pulls cannot stack requests.
            setOnRefreshListener {
                binding.listStateView.state(ListLoadState.LOADING)
                isRefreshing = false
                isEnabled = false
                viewModel.fetchStampCard(stampCardId)
            }
        }

        // Each stamp card emission redraws the whole screen and re-enables pull-to-refresh.
        viewModel.stampCard.observe(viewLifecycleOwner) { stampCard ->
            observeStampCard(stampCardId, stampCard)
            binding.swipeRefresh.isEnabled = true
        }

        // Null events are skipped, as are request types that fromTypeValue does not map and
        // statuses other than SUCCEEDED, WARN and FAILED.
        viewModel.requestResult.observe(viewLifecycleOwner) eventHandler@{ event ->
            if (event == null) {
                return@eventHandler
            }
            NautilusStampCardRequestType.fromTypeValue(event.requestType)
                ?.let { requestType ->
                    when (requestType) {
                        // Results of the card fetch, both the first load and any retry or refresh.
                        NautilusStampCardRequestType.GET_STAMP_CARD_LIST -> {
                            when (event.status) {
                                // WARN is treated the same as success and shows the loaded
                                // content.
                                ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                                    // 正常終了
                                    binding.listStateView.state(ListLoadState.LOADED)
                                }

                                ResultStatus.FAILED -> {
                                    // 取得失敗
                                    binding.listStateView.state(ListLoadState.ERROR)
                                    // Swiping is re-enabled here because a failed fetch delivers
                                    // no stamp card to the observer that would otherwise turn it
                                    // back on.
                                    binding.swipeRefresh.isEnabled = true
                                    // The dialog depends on the failure type: uninitialized
                                    // feature, unavailable feature, empty card data, or any other
                                    // error, each with its own title and message.
                                    val errorDialog = when (event.throwable) {
                                        is NautilusUninitializedException -> {
                                            // The uninitialized and unavailable cases take their
                                            // texts from core string resources; the other cases
                                            // use NautilusStampCardUI.config texts.
                                            StampCardDetailGetDetailErrorDialogFragment()
                                                .buildTerminateErrorDialogFragment(
                                                    title = getString(com.seldedex.ma2.core.R.string.ma_feature_uninitialized_error_title),
                                                    message = getString(com.seldedex.ma2.core.R.string.ma_feature_uninitialized_error_message),
                                                    closeButtonText = NautilusStampCardUI.config.detailErrorDialogCloseButtonText,
                                                    isSingle
                                                )
                                        }
                                        is NautilusIllegalStateException -> {
                                            StampCardDetailGetDetailErrorDialogFragment()
                                                .buildTerminateErrorDialogFragment(
                                                    title = getString(com.seldedex.ma2.core.R.string.ma_feature_unavailable_error_title),
                                                    message = getString(com.seldedex.ma2.core.R.string.ma_feature_unavailable_error_message),
                                                    closeButtonText = NautilusStampCardUI.config.detailErrorDialogCloseButtonText,
                                                    isSingle
                                                )
                                        }
                                        is NautilusStampCardDetailDataEmptyException -> {
                                            (navParams.pushId ?: 0).takeIf {
                                                // プッシュIDがある場合は通知履歴削除の確認ダイアログを表示
                                                it > 0
                                            }?.let { requireNotNullPushId ->
                                                childFragmentManager.setFragmentResultListener(
                                                    NautilusWithPushIdConfirmDialogFragment.REQUEST_KEY,
                                                    viewLifecycleOwner
                                                ) { _, bundle ->
                                                    val result =
                                                        NautilusWithPushIdConfirmDialogResult.parse(
                                                            bundle
                                                        )
                                                    // Runs when the push ID confirm dialog returns. Only
                                                    // a confirmed answer stores the push ID in
                                                    // NautilusApp.deletePushId, but either answer closes
                                                    // the screen: the activity finishes when it is
                                                    // NautilusStampCardDetailViewActivity, otherwise
                                                    // this fragment is popped from the parent back
                                                    // stack.
                                                    if (result.confirmResult) {
                                                        NautilusApp.deletePushId = result.pushId
                                                    }
                                                    val activity =
                                                        (requireActivity() as? NautilusStampCardDetailViewActivity)
                                                    if (activity != null) {
                                                        // 単一起動用Activityの場合は閉じる
                                                        activity.finish()
                                                    } else {
                                                        parentFragmentManager.popBackStack()
                                                    }
                                                }
                                                // Reached only for a positive push ID: a null pushId
                                                // becomes 0 and fails the it > 0 check, so it falls
                                                // to the terminate dialog with the no-content
                                                // message; a pushId of 42 instead gives this confirm
                                                // dialog.
                                                NautilusWithPushIdConfirmDialogFragment.newInstance(
                                                    message = NautilusStampCardUI.config.detailDeleteNotificationHistoryConfirmText,
                                                    pushId = requireNotNullPushId
                                                )
                                            } ?: StampCardDetailGetDetailErrorDialogFragment()
                                                .buildTerminateErrorDialogFragment(
                                                    title = NautilusStampCardUI.config.detailErrorDialogTitle,
                                                    message = NautilusStampCardUI.config.detailErrorDialogNoContentMessage,
                                                    closeButtonText = NautilusStampCardUI.config.detailErrorDialogCloseButtonText,
                                                    isSingle
                                                )
                                        }
                                        else -> {
                                            // Errors of any other type get the generic load error
                                            // message; like the other terminate dialogs, closing
                                            // it leaves the screen.
                                            StampCardDetailGetDetailErrorDialogFragment()
                                                .buildTerminateErrorDialogFragment(
                                                    title = NautilusStampCardUI.config.detailErrorDialogTitle,
                                                    message = NautilusStampCardUI.config.detailErrorDialogLoadErrorMessage,
                                                    closeButtonText = NautilusStampCardUI.config.detailErrorDialogCloseButtonText,
                                                    isSingle
                                                )
                                        }
                                    }
                                    // errorDialog is either a terminate dialog or the push ID
                                    // confirm dialog. Both go to childFragmentManager, which is
                                    // the manager the "confirmResult" listener watches.
                                    errorDialog.show(childFragmentManager, "FETCH_STAMP_CARD_ERROR")
                                }

                                else -> {}
                            }
                        }

                        // Results of a check-in started from handleCodeText, which put the list
                        // state view into loading.
                        NautilusStampCardRequestType.CHECK_IN -> {
                            when (event.status) {
                                ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                                    // 正常終了
                                    binding.listStateView.state(ListLoadState.LOADED)
                                }

                                // A failed check-in still returns the list to LOADED because the
                                // card content on screen stays valid; only the error dialog is
                                // added.
                                ResultStatus.FAILED -> {
                                    // 更新失敗
                                    binding.listStateView.state(ListLoadState.LOADED)
                                    onCheckInFailed(event.throwable)
                                }

                                else -> {}
                            }
                        }

                        else -> { /* 処理しないリクエストタイプ */
                        }
                    }
                }
        }

        // The prize observers are invoked as functions with each emitted value and receive this
        // fragment, so they can call back into members such as showPrizeDialog, currentStampCard
        // and isCheckInUpdate.
        viewModel.checkInPrizeInfo.apply {
            val prizesConsumer =
                CheckInPrizeObserver(stampCardId = stampCardId, fragment = this@NautilusStampCardDetailViewFragment)
            observe(viewLifecycleOwner) { prizesConsumer(it) }
        }
        viewModel.exchangedPrizeInfo.apply {
            val exchangePrizesConsumer = ExchangedPrizeObserver(
                stampCardId = stampCardId,
                fragment = this@NautilusStampCardDetailViewFragment,
            )
            observe(viewLifecycleOwner) { exchangePrizesConsumer(it) }
        }

        // Initial load; retries from the state views and the swipe refresh call the same fetch
        // with the same ID.
        viewModel.fetchStampCard(stampCardId)
    }

    /**
     * Called for every stamp card delivered by the view model, so every step here must tolerate
     * running again on refresh or after a check-in.
     */
    private fun observeStampCard(
        stampCardId: Int,
        stampCard: StampCard
    ) {
        // The analytics event is sent on every delivery, including refreshes and reloads after
        // check-in, not only on first display.
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowStampCardDetail(
                stampCardId = stampCardId,
                stampCardTitle = stampCard.stampCardTitle
            )
        )

        // Stored so code outside this method can read the card that is currently on screen.
        currentStampCard = stampCard
        val imageUri = stampCard.headerImageUrl
        val imageRequest = ImageRequest.Builder(binding.root.context)
            .data(imageUri.toString())
            .build()
        // The header loads on loadImageScope on the main thread; onDestroyView cancels its
        // children, so the binding access after execute does not run once the view is gone.
        loadImageScope.launch {
            // 画像読み込み
            val loader = Coil.imageLoader(requireActivity())
            val result = loader.execute(imageRequest)
            // A request that yields no drawable falls back to the placeholder header image rather
            // than leaving the previous picture.
            result.drawable?.let {
                binding.imageViewHeader.setImageDrawable(it)
            } ?: kotlin.run {
                binding.imageViewHeader.setImageResource(R.drawable.ma_stampcard_detail_no_header_image)
            }
        }
        binding.textViewTitle.apply {
            text = stampCard.stampCardTitle
            setTextColor(NautilusView.color.onFoundation)
        }

        // 掲載期間
        val publishPeriod = buildString {
            // Start and end times arrive as ISO-8601 strings with a zone offset, matching the
            // pattern passed as beforeDatetimeFormat, and are reformatted with separate config
            // formats.
            val publishStartDate = DatetimeUtil.changeFormat(
                beforeDatetimeString = stampCard.publishStartDateTime.dateTimeString,
                beforeDatetimeFormat = "uuuu-MM-dd'T'HH:mm:ssXXX",
                afterDatetimeFormat = NautilusStampCardUI.config.detailPublishStartDatetimeFormat
            )
            // The end time is optional; with no end the text stops right after the infix, giving
            // prefix, start and infix only.
            val publishEndDate = stampCard.publishEndDateTime?.dateTimeString?.let {
                DatetimeUtil.changeFormat(
                    beforeDatetimeString = it,
                    beforeDatetimeFormat = "uuuu-MM-dd'T'HH:mm:ssXXX",
                    afterDatetimeFormat = NautilusStampCardUI.config.detailPublishEndDatetimeFormat
                )
            }
            append(NautilusStampCardUI.config.detailPublishPeriodPrefix)
            append(publishStartDate)
            append(NautilusStampCardUI.config.detailPublishPeriodInfix)
            append(publishEndDate ?: "")
        }
        binding.textViewPeriod.apply {
            text = publishPeriod
            setTextColor(NautilusView.color.onFoundationModestText)
        }

        binding.imageViewInformation.setOnClickListener {
            NautilusAnalytics.sendEvent(
                NautilusBasicAnalyticsEvent.ShowStampCardDescriptionMessage()
            )
            // The description dialog shows the card text of the card captured when this listener
            // was set, and a later delivery replaces the listener.
            NautilusStampCardDescriptionDialogFragment
                .newInstance(stampText = stampCard.stampCardText)
                .show(parentFragmentManager, "STAMP_TEXT")
        }

        // Stamps use the ImagingUtil loader, whereas the prize list below uses Coil's loader for
        // the activity.
        val imageLoader = ImagingUtil.getImageLoader(requireContext())

        val stampAdapter = StampAdapter(stampCard, imageLoader)
        // スタンプ数に応じて列数を決める
        val stampListSpanCount = when (stampCard.numberOfStamps) {
            in Int.MIN_VALUE..0 -> 1
            in 1..5 -> stampCard.numberOfStamps
            // 6〜10個の場合は2行に分ける
            in 6..10 -> ceil(stampCard.numberOfStamps / 2.0).toInt()
            // 11個以上は5列
            else -> 5
        }
        // Adapter and layout manager are replaced on each delivery, so the stamp grid is rebuilt
        // from the new card every time.
        binding.recyclerStamp.adapter = stampAdapter
        // Column counts by stamp count: 3 stamps give 3 columns in one row; 7 give ceil(7 / 2.0) =
        // 4 columns, so rows of 4 and 3; 10 give 5; 12 or more are capped at 5 columns. Zero or
        // fewer stamps give one column (GridLayoutManager takes no fewer).
        binding.recyclerStamp.layoutManager =
            GridLayoutManager(requireContext(), stampListSpanCount)

        // 交換可能プレゼントが1つ以上ある場合
        val isPrizeEnable = stampCard.stampCardPrizeList.any { (it.remainingExchangeCount ?: 0) > 0 }
        // The label shows when at least one prize has a remaining exchange count above zero; a
        // null count counts as 0, so counts of null, 0 and 2 make it visible, and null and 0 alone
        // hide it.
        binding.textViewPrizeExchangeEnable.apply {
            text = NautilusStampCardUI.config.detailPrizeExchangeEnableText
            visibility = if (isPrizeEnable) View.VISIBLE else View.GONE
            setTextColor(NautilusView.color.accent)
        }
        binding.textViewPrizeHeader.apply {
            text = NautilusStampCardUI.config.detailPrizeListHeaderText
            setTextColor(NautilusView.color.onFoundationLow)
        }

        val onExchangeButtonClickListener =
            object : NautilusStampCardPrizeAdapter.OnExchangeButtonClickListener {
                // Called by the prize adapter when an exchange button is tapped; the confirm
                // dialog decides whether an exchange request goes to the view model.
                override fun onClick(stampPrizeInfo: StampPrizeInfo) {
                    NautilusAnalytics.sendEvent(
                        NautilusBasicAnalyticsEvent.ShowStampCardExchangeSelectDialog()
                    )
                    AlertDialog.Builder(requireActivity())
                        .run {
                            setTitle(NautilusStampCardUI.config.exchangePrizeConfirmDialogTitle)
                            setMessage(NautilusStampCardUI.config.exchangePrizeConfirmDialogMessage)
                            // An exchange is requested only when both prizeId and prizeType are
                            // present; if either is null the tap does nothing.
                            setPositiveButton(NautilusStampCardUI.config.exchangePrizeConfirmDialogExchangeButtonText) { _, _ ->
                                stampPrizeInfo.prizeId?.let { prizeId ->
                                    val prizeType =
                                        stampPrizeInfo.prizeType
                                            ?: return@setPositiveButton
                                    viewModel.exchangePrize(
                                        stampCard,
                                        prizeId,
                                        prizeType
                                    )
                                }
                            }
                            // The matching row is found by both prizeId and prizeType; if it is
                            // off screen, or no row matches so the index is -1, no view holder is
                            // found and nothing is reset.
                            setNegativeButton(NautilusStampCardUI.config.exchangePrizeConfirmDialogCancelButtonText) { _, _ ->
                                // キャンセル時は該当プレゼントの交換ボタンの状態を戻す
                                val positionToChange = stampCard.stampCardPrizeList.indexOfFirst {
                                    it.prizeId == stampPrizeInfo.prizeId && it.prizeType == stampPrizeInfo.prizeType
                                }
                                // Any exception while resetting the button is swallowed so that
                                // cancelling never crashes the screen.
                                try {
                                    val adapter = binding.recyclerPrize.adapter
                                    if (adapter is NautilusStampCardPrizeAdapter) {
                                        binding.recyclerPrize.findViewHolderForAdapterPosition(
                                            positionToChange
                                        )?.let { holder ->
                                            adapter.onExchangeCancel(holder)
                                        }
                                    }
                                } catch (e: Throwable) {}
                            }
                            // Not cancelable, so the dialog only closes through one of the two
                            // buttons and the cancel branch always gets a chance to reset the
                            // button.
                            setCancelable(false)
                            create()
                        }
                        .show()
                }
            }

        // The prize adapter is built from the whole card and calls back into
        // onExchangeButtonClickListener for each exchange tap.
        binding.recyclerPrize.adapter = NautilusStampCardPrizeAdapter(
            stampCardDetailInfo = stampCard,
            imageLoader = Coil.imageLoader(requireActivity()),
            onExchangeButtonClickListener = onExchangeButtonClickListener
        )
        binding.recyclerPrize.layoutManager = LinearLayoutManager(requireContext())

        binding.viewButtons.apply {
            setBackgroundColor(NautilusView.color.foundation)
            // The button bar and its shadow are shown together, both driven by showCheckinButton.
            visibility = if (stampCard.showCheckinButton) View.VISIBLE else View.GONE
        }
        binding.viewButtonShadow.visibility =
            if (stampCard.showCheckinButton) View.VISIBLE else View.GONE

        binding.buttonCheckIn.apply {
            // The button is disabled only when the card is both repeat and repeat-limited;
            // isRepeat true with isRepeatLimit false, or any non-repeat card, keeps it enabled.
            isEnabled = !(stampCard.isRepeat && stampCard.isRepeatLimit)
            text = NautilusStampCardUI.config.detailCheckinButtonText
        }

        binding.buttonCheckIn.setOnClickListener {
            NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapStampCardCheckIn())
            // Any check-in method other than QR_CODE, such as QR_CODE_PLUS_GPS, takes the location
            // path before scanning.
            if (NautilusStampCardUI.checkInMethod == NautilusStampCheckInMethod.QR_CODE) {
                // QRコード読み取りしてからチェックインを行う
                startQrCodeReaderActivity()
            } else {
                // 位置情報の取得をしてからQR読み取りを開始する
                requestUserCurrentLocation()
            }
        }

        // コードリーダーからの結果リスナーを登録
        NautilusCodeReader.setCodeReaderHandler(this)

        // isCheckInUpdate is reset before anything else, so only the first delivery after it was
        // set can show the complete dialog.
        if (isCheckInUpdate) {
            isCheckInUpdate = false

            // This uses the same repeat and repeat-limit condition that disables the check-in
            // button above.
            if (stampCard.isRepeat && stampCard.isRepeatLimit) {
                // コンプリートダイアログを出す
                NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent.ShowStampCardCompleteDialog(
                        stampCardId,
                        stampCard.stampCardTitle
                    )
                )
                val completeImageUri = stampCard.stampCardCompleteImageUrl
                val completeDialog = StampCardCompleteDialogFragment
                    .newInstance(stampCompleteImagePath = completeImageUri?.toString())
                // parentFragmentManager throws when this fragment is not attached to a manager;
                // the activity's manager is then used instead. The same fallback is repeated for
                // the other dialogs shown from this class.
                val fragmentManager = try {
                    parentFragmentManager
                } catch (e: java.lang.Exception) {
                    requireActivity().supportFragmentManager
                }
                completeDialog.show(fragmentManager, "COMPLETE")
            }
        }
    }

    override fun onDestroyView() {
        // The scope itself stays usable for a recreated view because only its children are
        // cancelled, not the scope.
        super.onDestroyView()
        // A header image still loading is dropped with the view.
        loadImageScope.coroutineContext.cancelChildren()
        // Cleared after cancelling the image loads so that no running load can write to a released
        // binding.
        _binding = null
    }

    /**
     * Called with the scanned text after this fragment was registered in observeStampCard; it
     * returns true on every path, including when no check-in is started.
     */
    override fun handleCodeText(codeText: String): Boolean {
        when (NautilusStampCardUI.checkInMethod) {
            NautilusStampCheckInMethod.QR_CODE -> {
                // QRコードのみのチェックインを行う
                binding.listStateView.state(ListLoadState.LOADING)
                // QR-only mode sends the barcode with no location.
                viewModel.checkIn(barcode = codeText, location = null)
            }

            NautilusStampCheckInMethod.QR_CODE_PLUS_GPS -> {
                // The local copy lets the null check smart-cast the property value for the call
                // below.
                val latestLocation = latestLocation
                // The location comes from the request made just before the reader opened; without
                // one the scan is dropped and only the error dialog is shown.
                if (latestLocation == null) {
                    activity?.let {
                        AlertDialog.Builder(it)
                            .setTitle(NautilusStampCardUI.config.checkinGetLocationInfoErrorDialogTitle)
                            .setMessage(NautilusStampCardUI.config.checkinGetLocationInfoErrorDialogMessage)
                            .setPositiveButton(NautilusStampCardUI.config.checkinGetLocationInfoErrorDialogCloseButtonText, null)
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                    return true
                }
                binding.listStateView.state(ListLoadState.LOADING)
                // The list state view shows loading until the CHECK_IN result switches it back to
                // LOADED.
                viewModel.checkIn(barcode = codeText, location = latestLocation)
            }
        }
        return true
    }

    override fun handleCodeDetectionError(e: Exception): Boolean {
        // Logged as a warning before the error is turned into a check-in failure.
        Plank.w("チェックイン処理失敗:$e")
        // コードの解析が失敗した場合はエラーメッセージを表示する
        onCheckInFailed(NautilusStampCardCodeDetectionErrorException())
        // The original exception is replaced by NautilusStampCardCodeDetectionErrorException so
        // onCheckInFailed can choose between reopening the reader and showing the read error
        // dialog.
        return true
    }

    /**
     * 位置情報の取得エラーダイアログを表示します。
     */
    private fun showLocationPermissionErrorDialog() {
        // Used both when no location provider is available and when the provider reports a
        // failure.
        val errorDialog = NautilusErrorDialogFragment().buildNautilusErrorDialogFragment(
            title = NautilusStampCardUI.config.detailErrorDialogTitle,
            message = NautilusStampCardUI.config.checkinGetLocationInfoErrorDialogMessage,
            closeButtonText = NautilusStampCardUI.config.detailErrorDialogCloseButtonText
        )
        val fragmentManager = try {
            parentFragmentManager
        } catch (e: java.lang.Exception) {
            requireActivity().supportFragmentManager
        }
        errorDialog.show(fragmentManager, "LOCATION_PROVIDER_ERROR")
    }

    /**
     * 利用者の位置情報を取得し、QRコード読み取りを開始します。
     */
    private fun requestUserCurrentLocation() {
        val callback = object : NautilusLocationProvider.Callback {
            // The location is kept in latestLocation for handleCodeText, and the reader opens only
            // after a location has arrived.
            override fun onSuccessUpdateLocation(location: Location) {
                // 取得した位置情報をもとに遷移
                latestLocation = location
                startQrCodeReaderActivity()
            }

            // On failure the reader is not opened and only the error dialog appears.
            override fun onFailureUpdateLocation(cause: Exception?) {
                // 利用者の位置情報の取得に失敗
                showLocationPermissionErrorDialog()
            }
        }

        // A null NautilusApp.locationProvider skips the request and shows the error dialog
        // straight away.
        NautilusApp.locationProvider?.requestUpdateUserLocation(callback)
            ?: showLocationPermissionErrorDialog()
    }

    /**
     * QRコード読み取り画面を表示します。
     */
    private fun startQrCodeReaderActivity() {
        // The router builds the launch Intent for a QR-only reader with the configured title and
        // description.
        NautilusStampCardUI.router.routeQrCodeReader(
            context = requireActivity(),
            params = NautilusCodeReaderNavParams.createBundle(
                NautilusCodeReaderSetting(
                    title = NautilusStampCardUI.config.detailQrCodeReaderTitle,
                    description = NautilusStampCardUI.config.detailQrCodeReaderDescription,
                    codeFormat = NautilusCodeFormat.QR_CODE
                )
            )
        ).run {
            // When nested, the Intent is started from the parent fragment's activity; otherwise
            // from this fragment's own activity.
            parentFragment?.requireActivity()?.startActivity(this)
                ?: requireActivity().startActivity(this)
        }
    }

    /**
     * チェックイン失敗時の処理です。
     *
     * 発生した例外で処理を振り分け、最終的にエラーダイアログを表示します。
     */
    private fun onCheckInFailed(error: Throwable? = null) {
        // With no argument, error is null and falls to the generic check-in error dialog.
        val errorDialog = when (error) {
            is NautilusStampCardCheckInIntervalFailedException -> {
                // チェックイン間隔の制限により失敗
                StampCardDetailCheckInErrorDialogFragment().buildNautilusErrorDialogFragment(
                    title = NautilusStampCardUI.config.checkinIntervalFailureErrorDialogTitle,
                    message = NautilusStampCardUI.config.checkinIntervalFailureErrorDialogMessage,
                    closeButtonText = NautilusStampCardUI.config.checkinIntervalFailureErrorDialogCloseButtonText
                )
            }

            is NautilusStampCardCodeDetectionErrorException -> {
                // QRコードの読み取りに失敗した場合
                if (NautilusStampCardUI.config.qrCodeReaderEnableContinuousReadIfReadError) {
                    // 読み取り画面を再表示
                    startQrCodeReaderActivity()
                    // With continuous reading enabled, a read error reopens the reader and returns
                    // early without showing a dialog.
                    return
                } else {
                    // エラーダイアログ表示
                    StampCardDetailCheckInErrorDialogFragment().buildNautilusErrorDialogFragment(
                        title = NautilusStampCardUI.config.qrCodeReaderReadErrorDialogTitle,
                        message = NautilusStampCardUI.config.qrCodeReaderReadErrorDialogMessage,
                        closeButtonText = NautilusStampCardUI.config.qrCodeReaderReadErrorDialogCloseButtonText
                    )
                }
            }

            else -> {
                // それ以外(チェックイン失敗）
                StampCardDetailCheckInErrorDialogFragment().buildNautilusErrorDialogFragment(
                    title = NautilusStampCardUI.config.checkinErrorDialogTitle,
                    message = NautilusStampCardUI.config.checkinErrorDialogMessage,
                    closeButtonText = NautilusStampCardUI.config.checkinErrorDialogCloseButtonText
                )
            }
        }
        val fragmentManager = try {
            parentFragmentManager
        } catch (e: Exception) {
            requireActivity().supportFragmentManager
        }
        // All check-in error dialogs share the CHECK_IN_ERROR tag and use
        // StampCardDetailCheckInErrorDialogFragment, unlike fetch errors, which end the screen.
        errorDialog.show(fragmentManager, "CHECK_IN_ERROR")
    }

    /**
     * チェックイン時のプレゼント獲得（成功時）ダイアログを表示します。
     */
    internal fun showPrizeDialog(
        stampPrizeExchangeResultList: List<StampPrizeExchangeResult>,
        listener: NautilusCheckInPrizeDialogFragment.CheckInPrizeListener
    ) {
        // For each prize, the images are sorted with PrizeImageComparator and the first one with a
        // non-null URL is used. A null list, or one with no URL, gives a null imagePath.
        val checkInPrizeListForView = stampPrizeExchangeResultList.map { prizeInfo ->
            val imageUri = prizeInfo.prizeImageList?.sortedWith(
                PrizeImageComparator()
            )?.firstOrNull { it.imageUrl != null }?.imageUrl
            // Each exchange result becomes one dialog entry, keeping the list order and each
            // prize's ID and title.
            NautilusCheckInPrizeForView(
                prizeId = prizeInfo.prizeId,
                prizeTitle = prizeInfo.prizeTitle,
                imagePath = imageUri?.toString()
            )
        }
        // The listener is set on the dialog instance after newInstance, not passed through its
        // arguments.
        val prizeDialog = NautilusCheckInPrizeDialogFragment.newInstance(checkInPrizeListForView).also { dialog ->
            dialog.setListener(listener)
        }
        val fragmentManager = try {
            parentFragmentManager
        } catch (e: java.lang.Exception) {
            requireActivity().supportFragmentManager
        }
        prizeDialog.show(fragmentManager, "PRIZE")
    }

    public companion object {
        /**
         * Item id for the close action added to the toolbar menu when the screen is not in single
         * mode.
         */
        private const val MENU_DETAIL_CLOSE: Int = 1

        /**
         * 引数のBundleを設定したインスタンスを生成します。
         */
        @JvmStatic
        public fun newInstance(
            bundle: Bundle
        ): NautilusStampCardDetailViewFragment {
            // The bundle is used as is, so it must contain what
            // NautilusStampCardDetailNavParams.parse reads, such as the stamp card ID and
            // isSingle.
            return NautilusStampCardDetailViewFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * チェックイン完了時のスタンプカード達成ダイアログのフラグメントです。
     */
    public class StampCardCompleteDialogFragment : DialogFragment() {

        /**
         * コルーチンスコープ（画像の読み込み用）
         */
        private val loadImageScope = CoroutineScope(Dispatchers.Main)

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Not cancelable, so back presses and outside taps do not close it; only the close
            // button dismisses it.
            setCancelable(false)

            // A null path, stored when the card has no complete image, skips the image load.
            val stampCompleteImagePath = arguments?.getString(ARG_STAMP_COMPLETE_IMAGE_PATH)

            // With no attached activity, the default dialog from the superclass is returned and no
            // custom content is set up.
            return activity?.let { activity ->

                val binding = FragmentStampCardCompleteBinding.inflate(layoutInflater)
                binding.constraint.setBackgroundColor(NautilusView.color.foundation)

                binding.imageButtonClose.setOnClickListener {
                    dismiss()
                }
                binding.imageButtonClose.setImageResource(R.drawable.ma_stampcard_detail_complete_dialog_close_button)

                stampCompleteImagePath?.let {
                    val imageRequest = ImageRequest.Builder(binding.root.context)
                        .data(it)
                        .build()
                    // If the load yields no drawable, the image view keeps whatever the layout
                    // shows by default.
                    loadImageScope.launch {
                        val loader = Coil.imageLoader(requireActivity())
                        val result = loader.execute(imageRequest)
                        result.drawable?.let { drawable ->
                            binding.imageViewComplete.setImageDrawable(drawable)
                        }
                    }
                }

                // The inflated layout becomes the AlertDialog's content view; the dialog has no
                // title or buttons of its own.
                AlertDialog.Builder(activity).run {
                    setView(binding.root)

                    create()

                }
            } ?: super.onCreateDialog(savedInstanceState)
        }

        override fun onStart() {
            super.onStart()

            // Dimming is applied in onStart because the dialog window exists by then.
            dialog?.window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                attributes?.let {
                    // The dim amount comes from the overlayDeep color; the attributes are assigned
                    // back so the window applies the change.
                    it.dimAmount = NautilusColor.getDimAmount(NautilusView.color.overlayDeep)
                    attributes = it
                }
            }
        }

        public companion object {
            private const val ARG_STAMP_COMPLETE_IMAGE_PATH = "stampCompleteImagePath"

            /**
             * スタンプカード達成ダイアログを構築します。
             */
            public fun newInstance(
                stampCompleteImagePath: String?
            ): StampCardCompleteDialogFragment {
                return StampCardCompleteDialogFragment().apply {
                    arguments = Bundle().apply {
                        // The path may be null; getString then returns null and the dialog shows
                        // no loaded image.
                        putString(ARG_STAMP_COMPLETE_IMAGE_PATH, stampCompleteImagePath)
                    }
                }
            }
        }
    }

    /**
     * チェックインエラーダイアログのフラグメントです。
     *
     * [NautilusErrorDialogFragment]の表示をそのまま出す用。
     */
    public class StampCardDetailCheckInErrorDialogFragment : NautilusErrorDialogFragment() {

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            onDismissDialog()
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            onDismissDialog()
        }

        private fun onDismissDialog() {}

    }

    /**
     * スタンプカード詳細ページの取得エラーダイアログのフラグメントです。
     *
     * [NautilusErrorDialogFragment]の表示をそのまま出す用。
     */
    public class StampCardDetailGetDetailErrorDialogFragment : NautilusErrorDialogFragment() {

        /**
         * Dismissing and cancelling both go through onDismissDialog, so any way of closing the
         * dialog ends the screen.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            onDismissDialog()
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            onDismissDialog()
        }

        private fun onDismissDialog() {
            // A missing arguments Bundle or flag counts as false and finishes the activity; only a
            // stored true navigates up, and only when the host is an AppCompatActivity.
            if (arguments?.getBoolean(ARGS_IS_SINGLE, false) == true) {
                (requireActivity() as? AppCompatActivity)?.let {
                    it.onSupportNavigateUp()
                }
            } else {
                requireActivity().finish()
            }
        }

        public companion object {
            private const val ARGS_IS_SINGLE = "isSingle"

            /**
             * 閉じると画面を終了する取得エラーダイアログを構築します。
             */
            public fun StampCardDetailGetDetailErrorDialogFragment.buildTerminateErrorDialogFragment(
                title: String,
                message: String,
                closeButtonText: String,
                isSingle: Boolean
            ): StampCardDetailGetDetailErrorDialogFragment {
                // This builds the base error dialog with the given texts and then adds the
                // isSingle flag to its arguments; if the built dialog has no arguments Bundle, the
                // flag is not stored and closing the dialog finishes the activity.
                return buildNautilusErrorDialogFragment(
                    title = title,
                    message = message,
                    closeButtonText = closeButtonText
                ).also {
                    it.arguments?.putBoolean(ARGS_IS_SINGLE, isSingle)
                }
            }
        }
    }

}
