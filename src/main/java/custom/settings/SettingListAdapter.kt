/*
 * Shows a fixed, ordered list of settings rows in which each SettingItem carries a label resource
 * and a view type. getItemViewType reads the entry's type, and onCreateViewHolder inflates the
 * item layout for Item and the header layout for any other value. onBindViewHolder sets the label
 * and makes the whole row report its entry through onClick, for headers as well as items. Rows
 * appear in the order given by makeItems, not by enum declaration.
 */
package custom.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.seldedex.ma2.R
import com.seldedex.ma2.databinding.CustomViewSettingsHeaderBinding
import com.seldedex.ma2.databinding.CustomViewSettingsItemBinding

/**
 * These are the view type values returned by getItemViewType and compared in
 * onCreateViewHolder. They stand outside the enum, whose entries read them before its companion exists.
 */
private const val Header = 0
/**
 * In onCreateViewHolder only this value selects the item layout; 0 and any other value produce a
 * header.
 */
private const val Item = 1

/**
 * 設定画面用Adapter
 */
class SettingListAdapter(val onClick: (SettingItem) -> Unit) :
    RecyclerView.Adapter<SettingListAdapter.SettingListViewHolder>() {
    /**
     * Built once per adapter instance. Positions in getItemViewType and onBindViewHolder index
     * into this list.
     */
    private val items = SettingItem.makeItems()

    /**
     * The binding is open so each subclass can narrow it to its own binding type, while the
     * adapter needs only root and update.
     */
    abstract class SettingListViewHolder(open val binding: ViewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        // Takes a string resource ID, not text, and each subclass passes it to its label's
        // setText.
        abstract fun update(stringRes: Int)
    }

    class SettingHeaderViewHolder(override val binding: CustomViewSettingsHeaderBinding) :
        SettingListViewHolder(binding) {

        override fun update(stringRes: Int) {
            binding.textItemName.setText(stringRes)
        }
    }

    class SettingItemViewHolder(override val binding: CustomViewSettingsItemBinding) :
        SettingListViewHolder(binding) {

        override fun update(stringRes: Int) {
            binding.textItemName.setText(stringRes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        // For example, INTRO has type 1 and gets the item layout, while GUIDE has type 0 and
        // reaches the else branch for the header layout.
        Item -> SettingItemViewHolder(
            CustomViewSettingsItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

        else -> SettingHeaderViewHolder(
            CustomViewSettingsHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SettingListViewHolder, position: Int) {
        val binding = holder.binding
        val item = items[position]
        holder.update(item.stringRes)
        // Set on every bind because recycled views keep their old listener; this replaces it with
        // one for the row now shown.
        binding.root.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    /**
     * type should be Header or Item, since onCreateViewHolder treats every value other than Item
     * as a header.
     */
    enum class SettingItem(@StringRes val stringRes: Int, val type: Int) {
        GUIDE(R.string.custom_settings_guide, Header),
        INTRO(R.string.custom_settings_intro, Item),
        HOW_TO(R.string.custom_settings_how_to, Item),
        SURVEY(R.string.custom_settings_survey, Item),
        PUSH_HISTORY(R.string.custom_settings_push_history, Item),
        RULE(R.string.custom_settings_rule, Item),
        TRAVEL_INQUIRY(R.string.custom_settings_travel_inquiry, Header),
        CONFIRM_RESERVATION(R.string.custom_settings_confirm_reservation, Item),
        INQUIRY(R.string.custom_settings_inquiry, Item),
        FAQ(R.string.custom_settings_faq, Item),
        TRAVEL_SERVICE_CONTRACT(R.string.custom_settings_travel_service_contract, Item),
        PRIVACY_POLICY(R.string.custom_settings_privacy_policy, Item),
        HIS_SERVICE(R.string.custom_settings_his_service, Header),
        NEWCOMER(R.string.custom_settings_newcomer, Item),
        INFO(R.string.custom_settings_info, Item),
        OTHER(R.string.custom_settings_other, Header),
        LICENSE(R.string.custom_settings_license, Item);

        companion object {
            /**
             * The order here is the display order. A new enum entry does not appear until it is
             * added here, and SettingFragment's when needs a branch for it, or a tap falls into
             * the do-nothing else branch.
             */
            fun makeItems() = mutableListOf(
                GUIDE, INTRO, HOW_TO, SURVEY, PUSH_HISTORY, RULE,
                TRAVEL_INQUIRY, CONFIRM_RESERVATION, INQUIRY, FAQ, TRAVEL_SERVICE_CONTRACT, PRIVACY_POLICY,
                HIS_SERVICE, NEWCOMER, INFO,
                OTHER, LICENSE
            )
        }
    }
}
