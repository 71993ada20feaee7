/*
 * Runs a remote maintenance check through NautilusMaintenance and publishes the outcome as a
 * shared StateFlow that every FragmentActivity passed to onActivityCreated observes while it is
 * started, showing one dialog for it. A successful check with no maintenance runs the caller's
 * continuation at once. Individual maintenance runs it only after its dialog is dismissed, while
 * system maintenance ends the task. A failed check keeps the continuation so a retry from the
 * failure dialog can pass it into a new check.
 */
package com.seldedex.ma2.app.maintenance

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.seldedex.ma2.maintenance.NautilusMaintenance
import com.seldedex.ma2.maintenance.NautilusMaintenanceData
import com.seldedex.ma2.maintenance.NautilusMaintenanceStatus
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

object MAMaintenanceManager {

    /**
     * One tag is shared by all three dialog kinds, which lets isDialogAlreadyShownByTag stop a
     * second maintenance dialog from stacking on top of one already shown.
     */
    private const val MAINTENANCE_DIALOG_TAG = "MAINTENANCE_DIALOG_TAG"

    /**
     * Being a StateFlow, it replays the latest state to activities that start after the check
     * finished, and assigning a value equal to the current one emits nothing.
     */
    internal val maintenanceState = MutableStateFlow<MaintenanceState>(MaintenanceState.None)

    // Prevents a second check from starting while one is still running
    internal val isChecking = AtomicBoolean(false)

    /**
     * Cleared after each invoke, so a stored continuation runs at most once; it survives
     * CheckFailed so a retry can reuse it.
     */
    private var pendingContinuation: (() -> Unit)? = null

    fun checkMaintenance(onContinue: (() -> Unit)? = null) {
        // A call made while a check is running returns here, and its onContinue is dropped, not
        // queued.
        if (!isChecking.compareAndSet(false, true)) return
        pendingContinuation = onContinue
        // The listener is set before checkMaintenance() below so the result of this check reaches
        // this object.
        NautilusMaintenance.setCheckMaintenanceListener(object : NautilusMaintenance.CheckMaintenanceListener {
            override fun onChecked(
                checkResult: Boolean,
                status: NautilusMaintenanceStatus?,
                maintenanceData: NautilusMaintenanceData?,
            ) {
                try {
                    // A true result with a null status counts as no maintenance, so the
                    // continuation runs.
                    if (checkResult && status != null) {
                        maintenanceState.value = MaintenanceState.UnderMaintenance(status, maintenanceData)
                    } else {
                        resetMaintenanceState()
                        pendingContinuation?.invoke()
                        pendingContinuation = null
                    }
                } finally {
                    // Clearing in finally keeps later checks possible even if the continuation
                    // throws.
                    isChecking.set(false)
                }
            }

            override fun onCheckFailed(throwable: Throwable) {
                try {
                    // The continuation is kept: the dialog's retry hands it to the next check.
                    maintenanceState.value = MaintenanceState.CheckFailed(throwable)
                } finally {
                    isChecking.set(false)
                }
            }
        })
        NautilusMaintenance.checkMaintenance()
    }

    internal fun onActivityCreated(activity: Activity) {
        // Activities that are not FragmentActivity have no supportFragmentManager here, so they
        // never show maintenance dialogs.
        if (activity !is FragmentActivity) return
        activity.lifecycleScope.launch {
            // Shows the matching dialog whenever the state changes while the activity is started
            activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                maintenanceState.collect { state ->
                    if (isDialogAlreadyShownByTag(activity)) return@collect
                    when (state) {
                        is MaintenanceState.UnderMaintenance -> showUnderMaintenanceDialog(activity, state)
                        is MaintenanceState.CheckFailed -> showMaintenanceCheckFailedDialog(activity)
                        is MaintenanceState.None -> Unit
                    }
                }
            }
        }
    }

    /**
     * SYSTEM_MAINTENANCE closes the task without running the continuation; INDIVIDUAL_MAINTENANCE
     * clears the state, so no dialog reappears, and lets the app proceed.
     */
    internal fun onMaintenanceDialogDismissed(activity: Activity, status: NautilusMaintenanceStatus) {
        when (status) {
            NautilusMaintenanceStatus.SYSTEM_MAINTENANCE -> activity.finishAndRemoveTask()
            NautilusMaintenanceStatus.INDIVIDUAL_MAINTENANCE -> {
                resetMaintenanceState()
                pendingContinuation?.invoke()
                pendingContinuation = null
            }
        }
    }

    internal fun resetMaintenanceState() {
        maintenanceState.value = MaintenanceState.None
    }

    private fun showUnderMaintenanceDialog(
        activity: FragmentActivity,
        state: MaintenanceState.UnderMaintenance,
    ) {
        val title = state.maintenanceData?.maintenanceTitle
        val message = state.maintenanceData?.maintenanceMessage
        // Each status maps to its own dialog type, and the title and message are passed as null
        // when no maintenance data arrived.
        val fragment = when (state.status) {
            NautilusMaintenanceStatus.SYSTEM_MAINTENANCE ->
                SystemMaintenanceDialogFragment.newInstance(title, message)
            NautilusMaintenanceStatus.INDIVIDUAL_MAINTENANCE ->
                IndividualMaintenanceDialogFragment.newInstance(title, message)
        }
        fragment.show(activity.supportFragmentManager, MAINTENANCE_DIALOG_TAG)
    }

    private fun showMaintenanceCheckFailedDialog(activity: FragmentActivity) {
        // Registering again for the same key replaces the earlier listener, and results are
        // delivered only while the activity is at least started.
        activity.supportFragmentManager.setFragmentResultListener(
            "MaintenanceCheckFailed",
            activity,
        ) { _, bundle ->
            when (CheckFailedAction.parse(bundle)) {
                // onCheckFailed already cleared isChecking, so this retry is not blocked by the
                // guard in checkMaintenance.
                CheckFailedAction.RETRY_MAINTENANCE_CHECK -> checkMaintenance(pendingContinuation)
                CheckFailedAction.FINISH_APP -> activity.finishAndRemoveTask()
                else -> Unit
            }
        }
        MaintenanceCheckFailedDialogFragment.newInstance()
            .show(activity.supportFragmentManager, MAINTENANCE_DIALOG_TAG)
    }

    private fun isDialogAlreadyShownByTag(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag(MAINTENANCE_DIALOG_TAG) != null

    /**
     * None means nothing to show, and the other two states each carry what their dialog needs.
     */
    internal sealed class MaintenanceState {
        object None : MaintenanceState()
        data class CheckFailed(val throwable: Throwable) : MaintenanceState()
        data class UnderMaintenance(
            val status: NautilusMaintenanceStatus,
            val maintenanceData: NautilusMaintenanceData?,
        ) : MaintenanceState()
    }
}
