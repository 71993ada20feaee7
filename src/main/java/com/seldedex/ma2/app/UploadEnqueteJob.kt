/*
 * Uploads the given enquete answers through NautilusUserInfo; a null list skips the upload, while
 * an empty list is still passed on.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.userinfo.NautilusUserInfo
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswer

suspend fun uploadEnqueteJob(updatedEnquetes: List<NautilusUserEnqueteAnswer>?){
    if (updatedEnquetes != null) {
        NautilusUserInfo.uploadUserEnquete(updatedEnquetes)
    }
}
