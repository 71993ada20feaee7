/*
 * Reads an install ID from the app's private shared preferences and re-registers it with
 * NautilusNotification when the device has no notification device ID yet.
 * registerInstallIdIfNeeded opens the preferences file named by a string resource and asks
 * needMigrateToken whether work is needed. Only when that check passes does it send the ID with a
 * listener that just logs the outcome. A missing ID or an existing device ID both mean nothing is
 * done.
 */
package custom.notification

import android.content.Context
import com.seldedex.ma2.R
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification.NotificationApiError
import com.seldedex.ma2.tools.logging.Plank

/**
 * 通知の InstallID 移行を行うヘルパークラス
 * 以下の方針
 * ・保存済の InstallID が無ければ何もしない
 * ・保存済の InstallID があり、デバイス登録済の場合は何もしない
 * ・保存済の InstallID があり、デバイス未登録の場合は InstallID を再登録する
 */
object CustomNotificationHelper {

    private const val INSTALL_ID = "INSTALL_ID"

    /**
     * アプリ起動時に InstallID 再登録の必要性があるかどうかを判定して必要があれば処理を行う
     *
     * @param context コンテキスト
     * @return InstallID の登録処理を行ったら true, 特に処理をしなかった場合は false を返す
     */
    fun registerInstallIdIfNeeded(context: Context): Boolean {
        val packageName = context.getString(R.string.ma2_app_package_name)
        // The preferences file name comes from a string resource, so changing that resource
        // changes which file the install ID is read from.
        val preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE)

        val installId = preferences.getString(INSTALL_ID, null)

        if (!needMigrateToken(installId)) {
            return false
        }

        // needMigrateToken returns true only for a non-null ID, so the !! cannot throw here. The
        // true returned below only means the request was issued; its outcome reaches the listener.
        NautilusNotification.registerInstallId(installId!!, makeResponseListener())

        return true
    }

    private fun needMigrateToken(installId: String?): Boolean {
        if (installId == null) {
            // インストールIDがもともと無いならマイグレーションは不要
            // アプリ起動時に ma2 内部で登録処理される
            return false
        }

        val deviceId = NautilusNotification.getNotificationDeviceId()
        // A null or blank device ID, such as "" or "  ", counts as unregistered and leads to
        // re-registration.
        if (deviceId.isNullOrBlank().not()) {
            // インストールIDはあるが、デバイスIDがあるならマイグレーション済なので不要
            return false
        }

        return true
    }

    /**
     * Each callback only writes a debug log; nothing is retried or stored on failure.
     */
    private fun makeResponseListener() =
        object : NautilusNotification.NotificationDeviceRegistrationResponseListener<String> {

            override fun onSuccess(result: String) {
                Plank.d("registerInstallId success: device id = $result")
            }

            override fun onApiProcessFailure(error: NotificationApiError) {
                Plank.d("registerInstallId failure: error = $error")
            }

            override fun onFailure(exception: Exception) {
                Plank.d("registerInstallId failure: exception = $exception")
            }
        }
}
