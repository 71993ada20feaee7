/*
 * Provides the two maintenance notices and the two check-failed dialogs. Maintenance dialogs take
 * title and message arguments and report their close button to MAMaintenanceManager along with
 * their status. Check-failed dialogs report retry or finish as a fragment result under their
 * request key. None of them can be cancelled by back or an outside touch, so a button is the only
 * way out.
 */
package com.seldedex.ma2.app.maintenance

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.seldedex.ma2.R
import com.seldedex.ma2.maintenance.NautilusMaintenanceStatus

/**
 * These argument keys are shared by every factory below.
 */
private const val ARG_TITLE = "title"
private const val ARG_MESSAGE = "message"

/**
 * The maintenance notice: the file's title and message (defaults when it gives none) and one
 * button; closing it is reported to [MAMaintenanceManager.onMaintenanceDialogDismissed].
 */
abstract class MaintenanceDialogFragment(private val status: NautilusMaintenanceStatus) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is not cancellable, so the close button is the only path to
        // onMaintenanceDialogDismissed.
        isCancelable = false
        // This throws when the fragment was made without newInstance, because only the factories
        // set arguments.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE) ?: getString(R.string.maintenance_dialog_title))
            .setMessage(args.getString(ARG_MESSAGE) ?: getString(R.string.maintenance_dialog_message))
            .setPositiveButton(R.string.maintenance_dialog_close_button) { _, _ ->
                MAMaintenanceManager.onMaintenanceDialogDismissed(requireActivity(), status)
            }
            .create()
    }
}

/**
 * Each subclass has a no-argument constructor and passes its status up, which fragment recreation
 * needs. A null title or message falls back to the default strings.
 */
class SystemMaintenanceDialogFragment : MaintenanceDialogFragment(NautilusMaintenanceStatus.SYSTEM_MAINTENANCE) {
    companion object {
        fun newInstance(title: String?, message: String?) =
            SystemMaintenanceDialogFragment().apply { arguments = bundleOf(ARG_TITLE to title, ARG_MESSAGE to message) }
    }
}

class IndividualMaintenanceDialogFragment : MaintenanceDialogFragment(NautilusMaintenanceStatus.INDIVIDUAL_MAINTENANCE) {
    companion object {
        fun newInstance(title: String?, message: String?) =
            IndividualMaintenanceDialogFragment().apply { arguments = bundleOf(ARG_TITLE to title, ARG_MESSAGE to message) }
    }
}

/**
 * A check could not be made: offers retry or finish, answered as the fragment result [requestKey]
 * holding a [CheckFailedAction].
 */
abstract class CheckFailedDialogFragment(
    private val requestKey: String,
    private val retryAction: CheckFailedAction
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        // The message argument is optional. MaintenanceCheckFailedDialogFragment has no arguments,
        // so it always shows the default message.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.check_failed_dialog_title)
            .setMessage(arguments?.getString(ARG_MESSAGE) ?: getString(R.string.check_failed_dialog_message))
            .setPositiveButton(R.string.check_failed_dialog_retry_button) { _, _ -> answer(retryAction) }
            .setNegativeButton(R.string.check_failed_dialog_finish_button) { _, _ -> answer(CheckFailedAction.FINISH_APP) }
            .create()
    }

    // Closed before the answer goes out, so a retry that fails again can show the dialog anew.
    private fun answer(action: CheckFailedAction) {
        // This is read before dismissNow, because once removed the fragment has no parent manager
        // and the getter would throw.
        val fragmentManager = parentFragmentManager
        dismissNow()
        // The listener must be registered under this exact request key to receive the answer.
        fragmentManager.setFragmentResult(requestKey, action.toBundle())
    }
}

/**
 * Here, retry means running the maintenance check again.
 */
class MaintenanceCheckFailedDialogFragment :
    CheckFailedDialogFragment("MaintenanceCheckFailed", CheckFailedAction.RETRY_MAINTENANCE_CHECK) {
    companion object {
        fun newInstance() = MaintenanceCheckFailedDialogFragment()
    }
}

class UpdateCheckFailedDialogFragment :
    CheckFailedDialogFragment("UpdateCheckFailed", CheckFailedAction.RETRY_UPDATE_CHECK) {
    companion object {
        const val TAG = "UpdateCheckFailedDialogFragment"

        fun newInstance(message: String? = null) =
            UpdateCheckFailedDialogFragment().apply { arguments = bundleOf(ARG_MESSAGE to message) }
    }
}
