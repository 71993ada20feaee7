package com.seldedex.ma2.stamp_ui.viewmodel

import android.location.Location
import androidx.lifecycle.MutableLiveData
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

/**
 * スタンプカード詳細のViewModel: カード取得、チェックイン、特典交換.
 */
class NautilusStampCardDetailViewModel : ViewModel() {
    val stampCard = MutableLiveData<StampCard>()

    val requestResult = MutableLiveData<NautilusStampCardRequestResult?>()

    /** (true, prizes auto-exchanged by the check-in) once per check-in; reset to null right after. */
    val checkInPrizeInfo = MutableLiveData<Pair<Boolean, List<StampPrizeExchangeResult>?>?>()

    /** Result of a manual exchange; the screen writes null back once shown. */
    val exchangedPrizeInfo = MutableLiveData<Result<StampPrizeExchangeResult>?>()

    fun fetchStampCard(stampCardId: Int) = request(NautilusStampCardRequestType.GET_STAMP_CARD_LIST) {
        stampCard.value = stampApiClient.getStampCard(stampCardId, NautilusApp.pid)
    }

    fun checkIn(barcode: String, location: Location?) = request(NautilusStampCardRequestType.CHECK_IN) {
        val card = stampCard.value ?: throw NautilusStampCardDetailDataEmptyException()
        val response = stampApiClient.checkIn(
            card.stampCardId, NautilusApp.pid, StampCheckInRequest(barcode, location?.latitude, location?.longitude)
        )
        checkInPrizeInfo.value = true to response.exchangedPrizeList
        checkInPrizeInfo.value = null
    }

    fun exchangePrize(stampCard: StampCard, prizeId: Int, prizeType: String) {
        viewModelScope.launch {
            exchangedPrizeInfo.value = try {
                checkAvailable()
                Result.success(
                    stampApiClient.exchangePrize(stampCard.stampCardId, prizeId, NautilusApp.pid, StampPrizeExchangeRequest(prizeType))
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    private fun checkAvailable() {
        if (!NautilusApp.initialized) throw NautilusUninitializedException()
        if (!NautilusConfig.isActive) throw NautilusIllegalStateException()
    }

    private fun request(type: NautilusStampCardRequestType, block: suspend () -> Unit) {
        viewModelScope.launch {
            val result = try {
                checkAvailable()
                block()
                NautilusStampCardRequestResult(type.typeValue, ResultStatus.SUCCEEDED)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                NautilusStampCardRequestResult(type.typeValue, ResultStatus.FAILED, e.toStampCardException())
            }
            requestResult.value = result
        }
    }

    private fun Exception.toStampCardException(): Exception = when ((this as? MaBaasApiInvalidStatusCodeException)?.errorCode) {
        "not_found" -> NautilusStampCardDetailDataEmptyException(this)
        "check_in_interval" -> NautilusStampCardCheckInIntervalFailedException(this)
        else -> this
    }
}

/** One finished request of [NautilusStampCardDetailViewModel]: its [NautilusStampCardRequestType.typeValue] and outcome. */
class NautilusStampCardRequestResult(val requestType: Int, val status: ResultStatus, val throwable: Throwable? = null)

/** The stamp card does not exist (or is no longer published). */
class NautilusStampCardDetailDataEmptyException(cause: Throwable? = null) : Exception(cause)

/** The user checked in again before the card's check-in interval passed. */
class NautilusStampCardCheckInIntervalFailedException(cause: Throwable? = null) : Exception(cause)
