/*
 * Holds the detail screen's card and runs its three backend calls in viewModelScope. Fetch and
 * check-in go through request, which posts a NautilusStampCardRequestResult tagged with the
 * request type. A manual exchange posts its own Result to exchangedPrizeInfo instead. All three
 * pass through attempt, which fails early when the SDK is uninitialized or inactive and maps
 * backend error codes to the screen's exceptions. A check-in needs a card fetched first, and the
 * prizes it auto-exchanged go to checkInPrizeInfo.
 */
package com.seldedex.ma2.stamp_ui.viewmodel

import android.location.Location
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusIllegalStateException
import com.seldedex.ma2.core.NautilusUninitializedException
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.StampPrizeExchangeResult
import com.seldedex.ma2.stamp.api.StampCheckInRequest
import com.seldedex.ma2.stamp.api.StampPrizeExchangeRequest
import com.seldedex.ma2.stamp.api.stampApiClient
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardRequestType
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** スタンプカード詳細のViewModel: カード取得、チェックイン、特典交換. */
class NautilusStampCardDetailViewModel : ViewModel() {
    /**
     * Only fetchStampCard writes it, and checkIn reads it for the card id.
     */
    val stampCard = MutableLiveData<StampCard>()

    /**
     * Replaced by each finished fetch or check-in; requestType is the Int typeValue, which
     * NautilusStampCardRequestType.fromTypeValue maps back.
     */
    val requestResult = MutableLiveData<NautilusStampCardRequestResult?>()

    /** (true, prizes the check-in auto-exchanged) once per check-in, kept until an active observer got it; null after. */
    val checkInPrizeInfo = object : MutableLiveData<Pair<Boolean, List<StampPrizeExchangeResult>?>?>() {
        // Each observer is wrapped so that after it sees a non-null value, the value is reset to
        // null. Setting null inside the callback dispatches again, so the wrapped observer then
        // gets null right after the pair.
        override fun observe(owner: LifecycleOwner, observer: Observer<in Pair<Boolean, List<StampPrizeExchangeResult>?>?>) =
            super.observe(owner) { observer.onChanged(it); if (it != null) value = null }
    }

    /** Result of a manual exchange; the screen writes null back once shown. */
    val exchangedPrizeInfo = MutableLiveData<Result<StampPrizeExchangeResult>?>()

    /**
     * On failure the previous card stays in place.
     */
    fun fetchStampCard(stampCardId: Int) = request(NautilusStampCardRequestType.GET_STAMP_CARD_LIST) {
        stampCard.value = stampApiClient.getStampCard(stampCardId)
    }

    fun checkIn(barcode: String, location: Location?) = request(NautilusStampCardRequestType.CHECK_IN) {
        // Without a fetched card the check-in fails with the data-empty exception and the backend
        // is never called.
        val card = stampCard.value ?: throw NautilusStampCardDetailDataEmptyException()
        val response = stampApiClient.checkIn(card.stampCardId, StampCheckInRequest(barcode, location?.latitude, location?.longitude))
        // The first element is always true here, and exchangedPrizeList may be null.
        checkInPrizeInfo.value = true to response.exchangedPrizeList
    }

    /**
     * The card id comes from the card passed in, not from the stampCard LiveData.
     */
    fun exchangePrize(stampCard: StampCard, prizeId: Int, prizeType: String) {
        viewModelScope.launch {
            // Success and failure both land here; this call never touches requestResult.
            exchangedPrizeInfo.value = attempt {
                stampApiClient.exchangePrize(stampCard.stampCardId, prizeId, StampPrizeExchangeRequest(prizeType))
            }
        }
    }

    /**
     * The block's return value is not used; only success or failure and the mapped exception are
     * reported.
     */
    private fun request(type: NautilusStampCardRequestType, block: suspend () -> Unit) {
        viewModelScope.launch {
            val result = attempt(block)
            requestResult.value = NautilusStampCardRequestResult(
                type.typeValue, if (result.isSuccess) ResultStatus.SUCCEEDED else ResultStatus.FAILED, result.exceptionOrNull()
            )
        }
    }

    /** Runs [block] when the SDK is usable; server errors become the screen's exceptions. */
    private suspend fun <T> attempt(block: suspend () -> T): Result<T> = try {
        // Uninitialized is checked first, so it is the error reported when both checks would fail.
        if (!NautilusApp.initialized) throw NautilusUninitializedException()
        if (!NautilusConfig.isActive) throw NautilusIllegalStateException()
        Result.success(block())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it cancels the coroutine instead of becoming a failed
        // Result.
        throw e
    } catch (e: Exception) {
        // Only MaBaasApiInvalidStatusCodeException carries an errorCode. "not_found" becomes the
        // data-empty exception and "check_in_interval" becomes the interval exception, both
        // keeping the original as their cause. Every other exception, including the two SDK-state
        // ones above, passes through unchanged.
        Result.failure(
            when ((e as? MaBaasApiInvalidStatusCodeException)?.errorCode) {
                "not_found" -> NautilusStampCardDetailDataEmptyException(e)
                "check_in_interval" -> NautilusStampCardCheckInIntervalFailedException(e)
                else -> e
            }
        )
    }
}

/** A finished request of [NautilusStampCardDetailViewModel]: its [NautilusStampCardRequestType.typeValue] and outcome. */
class NautilusStampCardRequestResult(val requestType: Int, val status: ResultStatus, val throwable: Throwable? = null)

/** The stamp card does not exist (or is no longer published). */
class NautilusStampCardDetailDataEmptyException(cause: Throwable? = null) : Exception(cause)

/** The user checked in again before the card's check-in interval passed. */
class NautilusStampCardCheckInIntervalFailedException(cause: Throwable? = null) : Exception(cause)
