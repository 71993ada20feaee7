/*
 * Carries the member PID sent with content API calls; newInstance reads it from NautilusIdentify
 * at call time, and it may be null.
 */
package com.seldedex.ma2.content.repository

import com.seldedex.ma2.identify.NautilusIdentify

/**
 * 各API呼び出しで共通に送る設定（会員のPID）
 */
class NautilusApiSetting internal constructor(val pid: String?) {
    companion object {
        @JvmStatic
        fun newInstance(identify: NautilusIdentify): NautilusApiSetting = NautilusApiSetting(identify.pid)
    }
}
