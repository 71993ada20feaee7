/*
 * Suspends while NautilusUserInfo uploads the given user attribute, which is passed on unchanged.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.userinfo.NautilusUserInfo
import com.seldedex.ma2.userinfo.entity.NautilusUserAttribute

suspend fun uploadAttributeJob(updatedAttributes: NautilusUserAttribute){
    NautilusUserInfo.uploadUserAttribute(updatedAttributes)
}
