/*
 * Shows the settings screen, with a toolbar and a RecyclerView driven by SettingListAdapter, and
 * turns each tapped row into navigation plus one analytics event. The view binding lives from
 * onCreateView to onDestroyView, and the binding getter is only usable in that window. Most rows
 * pass a path or string resource to NautilusNavigation.navigate and send that same string as the
 * event parameter, so the logged value matches the destination. Onboarding rows start an activity
 * only when the navigation call returns one, and the licence row opens the AboutLibraries screen.
 * Header rows fall through to the else branch and do nothing.
 */
package custom.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.databinding.CustomFragmentSettingBinding
import com.seldedex.ma2.navigation.CoreAppNavigation
import com.mikepenz.aboutlibraries.LibsBuilder
import custom.analytics.CustomAnalyticsEvent

/**
 * The layout ID given to the constructor is not what gets shown, because onCreateView is
 * overridden and inflates the binding itself.
 */
class SettingFragment : Fragment(R.layout.custom_fragment_setting) {

    private var _binding: CustomFragmentSettingBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroyView, so only
     * touch it while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        _binding = CustomFragmentSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Delegates up-navigation to the host activity. If the host is not an AppCompatActivity,
        // the as? cast yields null and the tap does nothing.
        binding.toolBar.setNavigationOnClickListener {
            (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
        }
        // A new adapter is created each time the view is created. Its callback receives the tapped
        // enum entry, including header entries.
        binding.recycler.adapter = SettingListAdapter {
            when (it) {
                SettingListAdapter.SettingItem.INTRO -> {
                    // If navigateIntroduction returns null, no activity starts, but the analytics
                    // event below is still sent.
                    NautilusOnboardingNavigation.navigateIntroduction()?.let(::startActivity)
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction("introduction"))
                }

                SettingListAdapter.SettingItem.HOW_TO -> {
                    // The same resource string is both the navigation target and the event
                    // parameter, so editing the resource changes both together.
                    NautilusNavigation.navigate(getString(R.string.custom_settings_how_to_key))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_how_to_key)))
                }

                SettingListAdapter.SettingItem.SURVEY -> {
                    NautilusOnboardingNavigation.navigateRegistration()?.let(::startActivity)
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction("registration"))
                }

                SettingListAdapter.SettingItem.PUSH_HISTORY -> {
                    // Uses a path constant from CoreAppNavigation rather than a string resource.
                    NautilusNavigation.navigate(CoreAppNavigation.NOTIFICATION_LIST.path)
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(CoreAppNavigation.NOTIFICATION_LIST.path))
                }

                SettingListAdapter.SettingItem.RULE -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_rule_rul))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_rule_rul)))
                }

                SettingListAdapter.SettingItem.CONFIRM_RESERVATION -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_confirm_reservation_url))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_confirm_reservation_url)))
                }

                SettingListAdapter.SettingItem.INQUIRY -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_inquiry_url))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_inquiry_url)))
                }

                SettingListAdapter.SettingItem.FAQ -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_faq_url))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_faq_url)))
                }

                SettingListAdapter.SettingItem.TRAVEL_SERVICE_CONTRACT -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_travel_service_contract_url))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_travel_service_contract_url)))
                }

                SettingListAdapter.SettingItem.PRIVACY_POLICY -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_privacy_policy_url))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_privacy_policy_url)))
                }

                SettingListAdapter.SettingItem.NEWCOMER -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_newcomer_url))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_newcomer_url)))
                }

                SettingListAdapter.SettingItem.INFO -> {
                    NautilusNavigation.navigate(getString(R.string.custom_settings_info_url))
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.custom_settings_info_url)))
                }

                SettingListAdapter.SettingItem.LICENSE -> {
                    // The first builder is only used to turn the R.string fields into the name
                    // array read back from .fields. The second builder receives that array minus
                    // any name containing "locationvalue". For example, a field whose name
                    // contains that text is dropped and every other name is kept. It also shows
                    // licences, hides versions and sets the screen title.
                    LibsBuilder()
                        .withFields(R.string::class.java.fields)
                        .fields
                        .let { fields ->
                            LibsBuilder()
                                .withLicenseShown(true)
                                .withVersionShown(false)
                                .withActivityTitle(getString(R.string.open_source_license_title))
                                .withFields(fields.filter { field -> field.contains("locationvalue").not() }
                                    .toTypedArray())
                        }.start(requireActivity())
                    // Sent after the licence screen is started, with the screen's title string as
                    // the parameter.
                    NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformationFunction(getString(R.string.open_source_license_title)))
                }

                else -> {
                    // ヘッダー項目のタップでは何もしない
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops the fragment from holding the destroyed view hierarchy
        // while the fragment itself lives on, for example on the back stack.
        _binding = null
    }
}
