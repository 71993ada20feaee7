/*
 * Loads and saves the member's attributes and survey answers. Each call switches to the IO
 * dispatcher, gets the API client and the member's PID, and maps between backend bodies and the
 * SDK's entities. The client is created on first use from the app's config and cached for every
 * later call. Loads fill missing backend fields with defaults.
 */
package com.seldedex.ma2.userinfo

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusUninitializedException
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.userinfo.api.UserAttributeBody
import com.seldedex.ma2.userinfo.api.UserEnqueteAnswersRequest
import com.seldedex.ma2.userinfo.api.UserInfoApiClient
import com.seldedex.ma2.userinfo.api.UserInfoApiClientImpl
import com.seldedex.ma2.userinfo.entity.NautilusUserAttribute
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswer
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswerType
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteGroup
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteItem
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteList
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteSelectionItem
import com.seldedex.ma2.userinfo.entity.NautilusUserGenderType
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The member's attributes and surveys on the backend, for the member of NautilusApp.pid.
 * Calls throw NautilusUninitializedException before the SDK knows the member, and
 * MaBaasApiInvalidStatusCodeException (or an I/O error) when the backend call fails.
 */
object NautilusUserInfo {

    /**
     * Built once from the config present at first use; nothing here resets it, so later config
     * values do not reach it.
     */
    private var client: UserInfoApiClient? = null

    private fun client(): UserInfoApiClient = client ?: UserInfoApiClientImpl(
        NautilusApp.nautilusConfig.apiKey,
        NautilusApp.nautilusConfig.environment,
        NautilusApp.appInfo
    ).also { client = it }

    /**
     * Read on every call. The receiver client() is evaluated before this argument, so the client
     * can be built even when this then throws.
     */
    private fun pid(): String = NautilusApp.pid ?: throw NautilusUninitializedException("the member's PID is not known yet")

    suspend fun loadUserAttribute(): NautilusUserAttribute = withContext(Dispatchers.IO) {
        val body = client().getUserAttribute(pid())
        NautilusUserAttribute(
            birthday = body.birthday,
            gender = NautilusUserGenderType.fromValue(body.gender),
            prefecture = NautilusPrefectureCode.fromCode(body.prefectureCode)
        )
    }

    /**
     * Unset fields are sent as null; gender and prefecture go as their backend value and code.
     */
    suspend fun uploadUserAttribute(attribute: NautilusUserAttribute) = withContext(Dispatchers.IO) {
        client().putUserAttribute(
            pid(),
            UserAttributeBody(attribute.birthday, attribute.gender?.value, attribute.prefecture?.prefectureCode)
        )
    }

    suspend fun loadUserEnquetes(): NautilusUserEnqueteList = withContext(Dispatchers.IO) {
        val response = client().getUserEnquetes(pid())
        // A missing title becomes "", a missing display index 0, required false and updatable
        // true, and an unrecognised answer type maps to UNKNOWN. Missing survey and item lists
        // become empty, but selection items and stored answers stay null.
        NautilusUserEnqueteList(
            date = response.date,
            enqueteGroupList = response.enquetes.orEmpty().map { enquete ->
                NautilusUserEnqueteGroup(
                    enqueteId = enquete.enqueteId,
                    enqueteTitle = enquete.title ?: "",
                    displayIndex = enquete.displayIndex ?: 0,
                    publishDate = NautilusZonedDateTime(enquete.publishDate),
                    expireDate = enquete.expireDate?.let { NautilusZonedDateTime(it) },
                    items = enquete.items.orEmpty().map { item ->
                        NautilusUserEnqueteItem(
                            enqueteItemId = item.enqueteItemId,
                            enqueteItemTitle = item.title ?: "",
                            displayIndex = item.displayIndex ?: 0,
                            enqueteAnswerType = NautilusUserEnqueteAnswerType.fromValue(item.answerType),
                            isRequired = item.required ?: false,
                            isUpdatable = item.updatable ?: true,
                            selectionItems = item.selectionItems?.map { NautilusUserEnqueteSelectionItem(it.id, it.name) },
                            selectedItem = item.selectedItem,
                            selectedItems = item.selectedItems,
                            inputText = item.inputText
                        )
                    }
                )
            }
        )
    }

    suspend fun uploadUserEnquete(answers: List<NautilusUserEnqueteAnswer>) = withContext(Dispatchers.IO) {
        // All the answers go in one request body, under the member's PID.
        client().postUserEnqueteAnswers(pid(), UserEnqueteAnswersRequest(answers))
    }
}
