/*
 * Runs the member-attribute screen: it shows spinners for birth year, birth month, prefecture and
 * gender, loads the stored attribute and survey answers in a main-thread coroutine, and adds one
 * spinner or check-box group per item of each survey that is active at the server-supplied time.
 * Loaded data goes into two updater objects, and the register button reads every control back into
 * them. Each survey view's generated id is mapped to its survey and item ids, so registration can
 * find the item a view answers. If a required survey item is unanswered, an error dialog is shown
 * and nothing is saved; otherwise attribute and survey uploads run in parallel, analytics are
 * sent, and the activity finishes once both uploads have joined.
 */
package com.seldedex.ma2.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.appbar.MaterialToolbar
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.databinding.ActivityUserAttributeBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.userinfo.NautilusUserAttributeUpdater
import com.seldedex.ma2.userinfo.NautilusUserEnqueteUpdater
import com.seldedex.ma2.userinfo.NautilusUserInfo
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswerType
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteGroup
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteItem
import com.seldedex.ma2.userinfo.entity.NautilusUserGenderType
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import com.seldedex.ma2.view.LinearLayoutOrientationType
import com.seldedex.ma2.view.NautilusCheckBoxGroup
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import com.seldedex.ma2.view.NautilusSpinnerGroup
import com.seldedex.ma2.view.NautilusView
import com.seldedex.ma2.view.buildNautilusErrorDialogFragment
import java.util.Calendar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ## 会員属性画面
 *
 */
class UserAttributeActivity : AppCompatActivity() {

    /**
     * Stays uninitialised when onCreate returns early because configuration is not ready, so code
     * reached on that path must not touch it.
     */
    private lateinit var binding: ActivityUserAttributeBinding
    /**
     * Read once from the launch intent; when true, setup leaves the toolbar without a back icon.
     */
    private var isOnboarding = false

    /**
     * Both updaters are created only after the load coroutine returns, so they are unusable until
     * then; isRegisterButtonEnable checks userEnqueteUpdater for this reason.
     */
    private lateinit var userAttributeUpdater: NautilusUserAttributeUpdater
    private lateinit var userEnqueteUpdater: NautilusUserEnqueteUpdater
    /**
     * Maps a generated survey view id to (enqueteId, enqueteItemId); registerCurrentEdit walks it
     * to pair each on-screen control with its survey item.
     */
    private val enqueteViewMap = mutableMapOf<Int, Pair<Int, Int>>()

    /**
     * Holds the loaded survey groups sorted by display index, shared by view building,
     * required-answer checks and the analytics summary.
     */
    private val currentUserEnquetes: MutableList<NautilusUserEnqueteGroup> = mutableListOf()

    /**
     * One gender choice: the text shown in the spinner, and the type saved, which is null for the
     * placeholder entry.
     */
    data class SelectableGender(
        val title: String,
        val genderType: NautilusUserGenderType?
    )

    /**
     * 画面生成イベント
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The config check follows super.onCreate, so the activity is already created when a
        // forced restart is requested.
        super.onCreate(savedInstanceState)

        // Returns before the layout is inflated, so no listeners or views exist on this path.
        if (!NautilusConfig.isReady()) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            return
        }

        binding = ActivityUserAttributeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Read before setup() because setup decides from this flag whether to show a back icon.
        isOnboarding = intent.getBooleanExtra(EXTRA_IS_ONBOARDING, false)

        // Configures the toolbar title, colours and optional back navigation.
        setup(binding.toolbar)

        // Validation, uploading and finishing all happen inside registerCurrentEdit; the click
        // only starts it.
        binding.registerUserAttributeButton.setOnClickListener {
            registerCurrentEdit()
        }

        // Sends the cancel analytics events, then closes with an empty result intent and nothing
        // saved.
        binding.cancelUserAttributeButton.setOnClickListener {
            sendTapMemberAttributeCancelEvent()

            setResult(RESULT_OK, Intent())
            finish()
        }

        // 生年月日の入力
        binding.spinnerBirthYear.apply {
            // Assigns a fixed id to the spinner before it is filled with entries.
            id = SPINNER_BIRTH_YEAR
            val adapter = ArrayAdapter<String>(
                this@UserAttributeActivity,
                android.R.layout.simple_spinner_item
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }

            // 生年は今年から1900年までを新しい順に並べる
            adapter.add("-")
            // Fills years from the current year down to 1900 inclusive: if the current year is Y,
            // the list is "-" then Y-1898 year strings, so position 0 always means no year chosen.
            var year = Calendar.getInstance().get(Calendar.YEAR)
            while (1899 < year) {
                adapter.add("$year")
                --year
            }
            // The adapter is attached only after all years are added.
            this.adapter = adapter

            // Each selection re-evaluates the register button, because a year chosen without a
            // month (or the reverse) must disable it.
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    binding.registerUserAttributeButton.isEnabled = isRegisterButtonEnable()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // Position 0 is the "-" entry, so the form starts with no year picked until stored
            // data overrides it.
            setSelection(0) // 初期値
        }
        binding.spinnerBirthMonth.apply {
            // Assigns a fixed id to the month spinner.
            id = SPINNER_BIRTH_MONTH
            val adapter = ArrayAdapter<String>(
                this@UserAttributeActivity,
                android.R.layout.simple_spinner_item
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }

            // 月は12固定
            adapter.add("-")
            // Months are added as unpadded strings "1".."12", so position n holds month n and
            // position 0 is "-"; stored birthdays are formatted with "M" to match these strings.
            for (month in 1 until 13) {
                adapter.add("$month")
            }
            // The adapter is attached only after all months are added.
            this.adapter = adapter

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    binding.registerUserAttributeButton.isEnabled = isRegisterButtonEnable()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            setSelection(0) // 初期値
        }

        // 都道府県入力
        binding.userPrefectureSpinnerGroup.apply {
            setSpinnerGroupTitle("お住まい")
            setSpinnerGroupOrientation(LinearLayoutOrientationType.VERTICAL)
            val adapter = ArrayAdapter<String>(
                this@UserAttributeActivity,
                android.R.layout.simple_spinner_item
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // Position i of this adapter matches index i of the prefectures list; the null
            // placeholder at index 0 becomes the prompt text.
            val prefectureNameList = prefectures.map { it?.prefectureName ?: "選択してください" }
            adapter.addAll(prefectureNameList)
            setSpinnerAdapter(adapter)
            loadItems()
        }

        // 性別入力
        binding.userGenderSpinnerGroup.apply {
            setSpinnerGroupTitle("性別")
            setSpinnerGroupOrientation(LinearLayoutOrientationType.VERTICAL)
            val adapter = ArrayAdapter<String>(
                this@UserAttributeActivity,
                android.R.layout.simple_spinner_item
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // Titles come straight from genders, so spinner position equals list index, which
            // registerCurrentEdit relies on.
            val genderNameList = genders.map { it.title }
            adapter.addAll(genderNameList)
            setSpinnerAdapter(adapter)
            loadItems()
        }

        // Failures in the load coroutine, such as loadUserAttribute throwing, go to this handler
        // instead of crashing the screen.
        val coroutineExceptionHandler =
            UserAttributeOnCreateExceptionHandler(CoroutineExceptionHandler, this)

        // The load coroutine runs on the main thread, so it can set views directly between its
        // suspending loads.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch(coroutineExceptionHandler) {
            // Kept disabled while loading so the user cannot register before the updaters exist.
            binding.registerUserAttributeButton.isEnabled = false

            // Unlike the survey load below, a failure here is not caught locally and aborts the
            // rest of the coroutine.
            val currentUserAttribute = NautilusUserInfo.loadUserAttribute()
            currentUserEnquetes.clear()
            // A survey load failure turns into null, so the screen still works with no survey
            // views and an empty survey list.
            val currentUserEnqueteList = try {
                NautilusUserInfo.loadUserEnquetes()
            } catch (t: Throwable) {
                null
            }
            // Re-enabled here; when survey data arrives with a date, the button state is
            // recomputed after the survey views are built.
            binding.registerUserAttributeButton.isEnabled = true

            // Sorting by display index here fixes both the order views are added and the order
            // surveys are scanned later.
            currentUserEnquetes.addAll(
                currentUserEnqueteList?.enqueteGroupList?.sortedWith(EnqueteGroupDisplayIndexComparator())
                    ?: listOf()
            )
            Plank.d("currentUserEnquetes:${currentUserEnquetes.size}")

            // Each updater starts from the loaded data.
            userAttributeUpdater = NautilusUserAttributeUpdater(currentUserAttribute)
            userEnqueteUpdater = NautilusUserEnqueteUpdater(currentUserEnquetes)

            // 生年月日の入力
            currentUserAttribute.birthday?.let { birthday ->
                val birthYear = DatetimeUtil.changeFormat(birthday, PATTERN_YEAR_MONTH_DAY, "yyyy")
                // Finds the year by text match against adapter entries; a year not in the list
                // (e.g. before 1900) leaves the spinner on "-".
                for (i in 0 until binding.spinnerBirthYear.count) {
                    if (birthYear == binding.spinnerBirthYear.getItemAtPosition(i) as? String) {
                        binding.spinnerBirthYear.setSelection(i)
                        break
                    }
                }
                // Formatting with "M" gives e.g. "3" for March, which matches month entry "3" at
                // position 3.
                val birthMonth = DatetimeUtil.changeFormat(birthday, PATTERN_YEAR_MONTH_DAY, "M")
                for (i in 0 until binding.spinnerBirthMonth.count) {
                    if (birthMonth == binding.spinnerBirthMonth.getItemAtPosition(i) as? String) {
                        binding.spinnerBirthMonth.setSelection(i)
                        break
                    }
                }
            }

            // 性別入力
            currentUserAttribute.gender?.let { gender ->
                val index = genders.indexOfFirst { it.genderType == gender }
                // A stored gender not in genders gives index -1 from indexOfFirst, which is passed
                // on as is; a null gender selects the placeholder.
                binding.userGenderSpinnerGroup.setSelection(index)
            } ?: binding.userGenderSpinnerGroup.setSelection(0)

            // 都道府県入力
            currentUserAttribute.prefecture?.let { prefecture ->
                val index =
                    prefectures.indexOfFirst { it?.prefectureCode == prefecture.prefectureCode }
                // Matches by prefecture code; the null placeholder never matches, and a missing
                // stored prefecture selects position 0.
                binding.userPrefectureSpinnerGroup.setSelection(index)
            } ?: binding.userPrefectureSpinnerGroup.setSelection(0)

            // アンケート
            enqueteViewMap.clear()
            // Survey views are built only when the response has a reference date; without it, no
            // survey view is shown.
            currentUserEnqueteList?.date?.let { now ->
                currentUserEnquetes.forEach { enquete ->
                    Plank.w("now:$now userEnquete:${enquete.enqueteTitle} publishDate:${enquete.publishDate} expireDate:${enquete.expireDate}")
                    // A survey is shown when the reference time is after its publish date and, if
                    // it has an expire date, before that date; no expire date means open-ended.
                    val isActiveDate =
                        DatetimeUtil.isAfter(now, enquete.publishDate.dateTimeString) &&
                                (enquete.expireDate?.dateTimeString?.let {
                                    DatetimeUtil.isBefore(
                                        now,
                                        it
                                    )
                                } ?: true)
                    if (isActiveDate) {
                        // Items are added in display-index order; answer types other than single
                        // and multiple selection get no view.
                        enquete.items.sortedWith(EnqueteItemDisplayIndexComparator()).forEach { item ->
                            Plank.w("item:${item.enqueteItemTitle} enqueteAnswerType:${item.enqueteAnswerType}")
                            when (item.enqueteAnswerType) {
                                NautilusUserEnqueteAnswerType.SINGLE_SELECTION -> {
                                    addEnqueteSpinnerGroup(enquete, item)
                                }
                                NautilusUserEnqueteAnswerType.MULTIPLE_SELECTION -> {
                                    addEnqueteCheckBoxGroup(enquete, item)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }

                binding.registerUserAttributeButton.isEnabled = isRegisterButtonEnable()
            }
        }
    }

    /**
     * Finishes first, then returns the default up-navigation result; the toolbar back icon also
     * routes here.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * アンケートのスピナーを追加
     */
    private fun addEnqueteSpinnerGroup(
        enqueteGroup: NautilusUserEnqueteGroup,
        enqueteItem: NautilusUserEnqueteItem
    ) {
        // Builds the entries for the four cases: required and answered shows only the options;
        // required and unanswered prepends "選択してください"; optional and answered appends "回答しない";
        // optional and unanswered adds both. Entries with a null name are dropped.
        val spinnerTextList = if (enqueteItem.isRequired && (enqueteItem.selectedItem != null)) {
            enqueteItem.selectionItems?.mapNotNull { it.name } ?: listOf()
        } else if (enqueteItem.isRequired && (enqueteItem.selectedItem == null)) {
            listOf("選択してください") +
                    (enqueteItem.selectionItems?.mapNotNull { it.name } ?: listOf())
        } else if (!enqueteItem.isRequired && (enqueteItem.selectedItem != null)) {
            (enqueteItem.selectionItems?.mapNotNull { it.name } ?: listOf()) +
                    listOf("回答しない")
        } else {
            listOf("選択してください") +
                    (enqueteItem.selectionItems?.mapNotNull { it.name } ?: listOf()) +
                    listOf("回答しない")
        }

        // Placeholder and opt-out entries match no selection item by name, so registerCurrentEdit
        // treats picking them as no answer.
        NautilusSpinnerGroup(this).also { group ->
            group.setSpinnerGroupTitle(enqueteItem.enqueteItemTitle)
            group.setSpinnerGroupOrientation(LinearLayoutOrientationType.VERTICAL)
            val adapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            adapter.addAll(spinnerTextList)
            group.setSpinnerAdapter(adapter)
            // A generated id makes the view findable by id later and is the key in enqueteViewMap.
            group.id = View.generateViewId()
            // Items marked not updatable are shown but disabled.
            group.setSpinnerGroupEnabled(enqueteItem.isUpdatable)
            binding.enqueteContainer.addView(group)
            group.loadItems() // NOTE: addView との順序に注意

            // Layout params exist only after addView, which is why they are adjusted here.
            group.layoutParams = (group.layoutParams as LinearLayout.LayoutParams).apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
                height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
            // Top padding of 16 dp in pixels: with density 2.0 this is 32 px.
            group.setPadding(0, (16 * resources.displayMetrics.density).toInt(), 0, 0)

            // Registers the view so registerCurrentEdit can locate its survey item.
            enqueteViewMap[group.id] = Pair(enqueteGroup.enqueteId, enqueteItem.enqueteItemId)
            Plank.w("viewId:${group.id} enqueteId:${enqueteGroup.enqueteId} enqueteItemId:${enqueteItem.enqueteItemId}")

            // 初期値の設定
            val selectedItemTitle =
                enqueteItem.selectionItems?.firstOrNull { it.id == enqueteItem.selectedItem }?.name
            // Finds the spinner position of the stored answer's name; with no stored answer the
            // search finds nothing and gives -1, which is passed to setSelection unchanged.
            val position =
                spinnerTextList.indexOfFirst { it == selectedItemTitle }
            group.setSelection(position)
        }
    }

    /**
     * アンケートのチェックボックスを追加
     */
    private fun addEnqueteCheckBoxGroup(
        enqueteGroup: NautilusUserEnqueteGroup,
        enqueteItem: NautilusUserEnqueteItem
    ) {
        // Builds a check-box group for a multiple-selection item; the check boxes follow the
        // item's option order, and options with a null name are skipped.
        NautilusCheckBoxGroup(this).also { group ->
            group.setCheckBoxGroupTitle(enqueteItem.enqueteItemTitle)
            group.setCheckBoxGroupOrientation(LinearLayoutOrientationType.VERTICAL)
            // Index i of this list is later mapped back to option i by filterIndexed in
            // registerCurrentEdit.
            group.setCheckBoxTextList(enqueteItem.selectionItems?.mapNotNull { it.name } ?: listOf())
            group.id = View.generateViewId()
            group.setCheckBoxGroupEnabled(enqueteItem.isUpdatable)
            binding.enqueteContainer.addView(group)

            // 初期値の設定
            val checkedIndices = enqueteItem.selectionItems?.mapIndexedNotNull { index, item ->
                if (enqueteItem.selectedItems?.contains(item.id) == true) {
                    index
                } else {
                    null
                }
            }
            // Initial indices are those options whose ids appear in selectedItems; unlike the
            // spinner, they are set before loadItems.
            group.setSelectedIndices(checkedIndices)
            group.loadItems() // NOTE: addView との順序に注意

            group.layoutParams = (group.layoutParams as LinearLayout.LayoutParams).apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
                height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
            group.setPadding(0, (16 * resources.displayMetrics.density).toInt(), 0, 0)

            // Registers the view so registerCurrentEdit can locate its survey item.
            enqueteViewMap[group.id] = Pair(enqueteGroup.enqueteId, enqueteItem.enqueteItemId)
            Plank.w("viewId:${group.id} enqueteId:${enqueteGroup.enqueteId} enqueteItemId:${enqueteItem.enqueteItemId}")
        }
    }


    /**
     * Runs on every resume, so both screen-view events are sent again each time the screen returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()

        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowMemberAttribute())
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowSurvey())
    }

    /**
     * 現在の編集内容を保存する
     */
    private fun registerCurrentEdit() {
        // 現在選択している値
        // 生年月日
        val birthday = extractBirthDay()
        // 性別
        val gender = genders[binding.userGenderSpinnerGroup.selectedIndex ?: 0]
        // The gender and prefecture lookups fall back to index 0 when no index is reported, which
        // resolves to the null placeholder and so to a removal below.
        val genderType = gender.genderType
        // 都道府県
        val prefecture = prefectures[binding.userPrefectureSpinnerGroup.selectedIndex ?: 0]

        // 入力内容の適用
        if (birthday != null) {
            // Each attribute is either set or removed, so clearing a spinner back to its
            // placeholder deletes the stored value.
            userAttributeUpdater.setBirthday(birthday)
        } else {
            userAttributeUpdater.removeBirthday()
        }
        if (genderType != null) {
            userAttributeUpdater.setGender(genderType)
        } else {
            userAttributeUpdater.removeGender()
        }
        if (prefecture != null) {
            userAttributeUpdater.setPrefecture(prefecture)
        } else {
            userAttributeUpdater.removePrefecture()
        }

        // 会員属性の更新
        val newUserAttribute = userAttributeUpdater.build()

        // アンケートに必須回答できていない項目があるか
        val notSatisfyEnqueteItemList = mutableListOf<String>()
        // Checks each survey view: a spinner answer is mapped back to an option id by name, and a
        // check-box answer by position; required items with no answer collect their titles.
        enqueteViewMap.forEach { (viewId, enquetePair) ->
            val (enqueteId, enqueteItemId) = enquetePair
            // The survey group and item are looked up again from currentUserEnquetes by the ids
            // saved when the view was built.
            val enqueteGroup = currentUserEnquetes.firstOrNull { it.enqueteId == enqueteId }
            val enqueteItem = enqueteGroup?.items?.firstOrNull { it.enqueteItemId == enqueteItemId }
            val isRequired = enqueteItem?.isRequired ?: false
            if (enqueteItem != null) {
                try {
                    // Typed access throws when the view is actually a check-box group; the catch
                    // below then retries it as a check-box group.
                    val spinnerGroup = findViewById<NautilusSpinnerGroup>(viewId)
                    // A null selected index becomes -1, which the adapter lookup below may reject
                    // by throwing, which also sends control to the check-box branch.
                    val selectedIndex = spinnerGroup.selectedIndex ?: -1
                    val selectedTitle =
                        spinnerGroup.spinnerAdapter?.getItem(selectedIndex) as? String
                    // Spinner entries store only option names, so the answer is found by matching
                    // the selected text to an option name.
                    val selectedItemId =
                        enqueteItem.selectionItems?.firstOrNull { it.name != null && it.name == selectedTitle }?.id
                    // Any option id found is recorded; otherwise a required item is reported as
                    // missing and an optional item is cleared.
                    if (selectedItemId != null) {
                        userEnqueteUpdater.selectItem(enqueteItem, selectedItemId)
                    } else {
                        if (isRequired) {
                            notSatisfyEnqueteItemList.add(spinnerGroup.spinnerGroupTitle.toString())
                        } else {
                            userEnqueteUpdater.deselectItem(enqueteItem)
                        }
                    }
                    Plank.w("spinner:$viewId enqueteItem:$enqueteItem selectedIndex:$selectedIndex")
                } catch (t: Throwable) {
                    // スピナーでなければチェックボックスとして扱う
                    try {
                        // When neither view type fits, the inner catch drops this item silently.
                        val checkBoxGroup = findViewById<NautilusCheckBoxGroup>(viewId)
                        val selectedIndices = checkBoxGroup.selectedIndices ?: listOf()
                        // Keeps options whose position is checked, then their non-null ids; e.g.
                        // checked indices [0, 2] over options A, B, C give the ids of A and C.
                        val checkedTitleIds =
                            enqueteItem.selectionItems?.filterIndexed { i, _ -> selectedIndices.contains(i) }
                                ?.mapNotNull { it.id }
                                ?: listOf()
                        // An empty check list records nothing for a required item and deselects
                        // all options for an optional one.
                        if (checkedTitleIds.isNotEmpty()) {
                            userEnqueteUpdater.selectItems(enqueteItem, checkedTitleIds)
                        } else {
                            if (isRequired) {
                                notSatisfyEnqueteItemList.add(checkBoxGroup.checkBoxGroupTitle.toString())
                            } else {
                                userEnqueteUpdater.deselectItems(enqueteItem)
                            }
                        }
                        Plank.w("checkBoxGroup:$viewId enqueteItem:$enqueteItem selectedIds:$checkedTitleIds")
                    } catch (t: Throwable) {
                    }
                }
            }
        }
        // Any missing required answer stops registration: the dialog lists each title on its own
        // line, and nothing is uploaded.
        if (notSatisfyEnqueteItemList.isNotEmpty()) {
            val description =
                "以下の項目は回答必須です\n${notSatisfyEnqueteItemList.joinToString("\n")}"
            buildNautilusErrorDialogFragment(
                NautilusErrorDialogFragment(),
                "未回答のアンケートがあります",
                description,
                "OK"
            ).show(
                supportFragmentManager,
                "ENQUETE_NOT_SATISFY"
            )
            return
        }

        // アンケートを自動構築
        val newUserEnqueteGroupList = userEnqueteUpdater.build() // null:回答したアンケートはない

        // 更新内容がなければ結果を返して終了
        if (newUserAttribute == null && newUserEnqueteGroupList == null) {
            // Closes without uploading when neither builder produced anything to send.
            setResult(RESULT_OK, Intent())
            finish()
            return
        }

        Plank.w("updatedEnquetes:$newUserEnqueteGroupList")

        // 分析イベント送信用に回答内容を保持
        val surveyQA = mutableMapOf<String, Any>()
        // Builds the analytics map from item title to answer: a single name for single selection,
        // a list of names for multiple selection, or the input text (empty if none) for free text.
        currentUserEnquetes.forEachIndexed { _, currentUserEnquete ->
            newUserEnqueteGroupList?.find { it.enqueteId == currentUserEnquete.enqueteId }?.let {
                currentUserEnquete.items.forEachIndexed { _, currentUserEnqueteItem ->
                    val enqueteAnswerItem =
                        it.items.find { it.enqueteItemId == currentUserEnqueteItem.enqueteItemId }
                    if (enqueteAnswerItem != null) {
                        // Only items answered in the new survey data appear in the map, since the
                        // outer find and this item lookup both skip the rest.
                        val selectedOptions = when (currentUserEnqueteItem.enqueteAnswerType) {
                            NautilusUserEnqueteAnswerType.SINGLE_SELECTION -> {
                                currentUserEnqueteItem.selectionItems?.filter { enqueteAnswerItem.selectedOptionId == it.id }
                                    ?.mapNotNull { it.name }?.firstOrNull()
                            }
                            NautilusUserEnqueteAnswerType.MULTIPLE_SELECTION -> {
                                currentUserEnqueteItem.selectionItems
                                    ?.filter { enqueteAnswerItem.selectedOptionIds?.contains(it.id) == true }
                                    ?.map { it.name }
                            }
                            NautilusUserEnqueteAnswerType.FREE_TEXT -> {
                                enqueteAnswerItem.inputText ?: ""
                            }
                            else -> null
                        }
                        // Titles with no resolvable answer are left out, so a later item with the
                        // same title overwrites an earlier one.
                        if (selectedOptions != null) {
                            surveyQA.put(currentUserEnqueteItem.enqueteItemTitle, selectedOptions)
                        }
                    }
                }
            }
        }

        // 処理完了待ち
        binding.registerUserAttributeButton.isEnabled = false

        // Upload failures go to this handler; finish is then not reached.
        val coroutineExceptionHandler =
            UserAttributeRegisterEditExceptionHandler(CoroutineExceptionHandler, this)

        // Both uploads start as children of this coroutine, so if one throws, the other is
        // cancelled and the exception reaches the handler.
        CoroutineScope(Dispatchers.Main)
            .launch(coroutineExceptionHandler) {
                binding.registerUserAttributeButton.isEnabled = false

                // サーバーに保存
                val updateAttributeJob = launch {
                    // The attribute upload is skipped when its builder returned null;
                    // uploadEnqueteJob is given the survey list even when null.
                    newUserAttribute?.let { uploadAttributeJob(it) }
                }

                // Runs alongside the attribute upload.
                val updateEnqueteJob = launch {
                    uploadEnqueteJob(newUserEnqueteGroupList)
                }

                // ST CODE にタップログ送信
                sendTapMemberAttributeRegisterEvent(
                    gender,
                    birthday,
                    prefecture,
                    surveyQA
                )

                // Waits for both uploads; analytics were already sent before this wait, even if an
                // upload later fails.
                updateAttributeJob.join()
                updateEnqueteJob.join()

                // Reached only after both uploads finished without throwing.
                setResult(RESULT_OK, Intent())
                finish()
            }
    }

    /**
     * キャンセルボタンタップイベントの送信
     */
    private fun sendTapMemberAttributeCancelEvent() {
        // Sends the attribute and survey cancel events as a pair, matching the paired screen-view
        // events in onResume.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapMemberAttributeCancel())
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapSurveyCancel())
    }

    /**
     * Applies the title and theme colours; the back icon depends on isOnboarding, so this must run
     * after that flag is read.
     */
    private fun setup(toolbar: MaterialToolbar) {
        toolbar.title = "会員情報"
        toolbar.setBackgroundColor(NautilusView.color.topBar)
        toolbar.setTitleTextColor(NautilusView.color.onTopBar)

        // オンボーディングでない場合は戻るボタンをセットする
        if (!isOnboarding) {
            // Loads the AppCompat back arrow; if the drawable is missing, the navigation icon is
            // set to null.
            val backIcon =
                ResourcesCompat.getDrawable(toolbar.resources,
                    androidx.appcompat.R.drawable.abc_ic_ab_back_material,
                    null)?.also {
                    // The tint is applied to the loaded drawable itself; the result of wrap is not
                    // used.
                    DrawableCompat.wrap(it)
                    DrawableCompat.setTint(it, NautilusView.color.onTopBar)
                }
            // The click handler goes through onSupportNavigateUp, so it finishes the screen the
            // same way as up navigation.
            toolbar.navigationIcon = backIcon
            toolbar.setNavigationOnClickListener {
                onSupportNavigateUp()
            }
        }
    }

    /**
     * 登録ボタンタップイベントの送信
     */
    private fun sendTapMemberAttributeRegisterEvent(
        selectableGender: SelectableGender?,
        birthday: NautilusZonedDateTime?,
        prefecture: NautilusPrefectureCode?,
        surveyQA: Map<String, Any>?
    ) {
        // ST CODE にタップログ送信
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapMemberAttributeRegisterWithSurveyQA(
                selectableGender?.genderType?.let { selectableGender.title },
                birthday?.let {
                    // Sends the gender title only when a real type is selected, and the birthday
                    // as "yyyy/MM/dd", falling back to the raw string if it cannot be parsed and
                    // to null if it is empty.
                    if (it.dateTimeString.isNotEmpty()) {
                        try {
                            DatetimeUtil.changeFormat(
                                it.dateTimeString,
                                PATTERN_ISO_8601,
                                "yyyy/MM/dd"
                            )
                        } catch (_: Throwable) {
                            it.dateTimeString
                        }
                    } else {
                        null
                    }
                },
                prefecture?.prefectureName,
                null,
                null,
                null,
                null,
                surveyQA
            )
        )

        // ST CODE にユーザープロパティ送信
        selectableGender?.genderType?.let {
            // Each user property is set when a value exists and removed otherwise, so clearing a
            // field also clears the analytics property.
            NautilusAnalytics.setUserProperty("性別", selectableGender.title)
        } ?: run {
            NautilusAnalytics.removeUserProperty("性別")
        }
        // Applies the same reformat and fallback as the event above; an empty birthday string
        // removes the property.
        birthday?.let {
            var localBirthYearMonthDay: String? = null
            if (it.dateTimeString.isNotEmpty()) {
                localBirthYearMonthDay = try {
                    DatetimeUtil.changeFormat(
                        it.dateTimeString,
                        PATTERN_ISO_8601,
                        "yyyy/MM/dd"
                    )
                } catch (_: Throwable) {
                    it.dateTimeString
                }
            }
            localBirthYearMonthDay?.let {
                NautilusAnalytics.setUserProperty("誕生年月日", it)
            } ?: run {
                NautilusAnalytics.removeUserProperty("誕生年月日")
            }
        } ?: run {
            NautilusAnalytics.removeUserProperty("誕生年月日")
        }
        // The prefecture property holds the display name, not the code.
        prefecture?.let {
            NautilusAnalytics.setUserProperty("都道府県名", prefecture.prefectureName)
        } ?: run {
            NautilusAnalytics.removeUserProperty("都道府県名")
        }
        // Sends the accumulated property changes after all set and remove calls.
        NautilusAnalytics.sendUserProperty()

        // アンケート
        surveyQA?.let { if (it.isNotEmpty()) NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapSurveyAnswer(it)
        ) }
    }

    /**
     * 生年月日を抽出
     */
    private fun extractBirthDay(): NautilusZonedDateTime? {
        // Returns null unless both year and month are chosen; position 0 is "-" in each spinner.
        if (binding.spinnerBirthYear.selectedItemPosition == 0
            || binding.spinnerBirthMonth.selectedItemPosition == 0
        ) {
            return null
        }

        // Safe to parse because every non-zero position holds a number string.
        val birthYear = binding.spinnerBirthYear.selectedItem.toString().toInt()
        val birthMonth = binding.spinnerBirthMonth.selectedItem.toString().toInt()

        return Calendar.getInstance().let { calendar ->
            // NOTE: 1日にすることで破綻を避ける
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            // The day is set to 1 first so that a high day of the current date cannot roll over:
            // on the 31st, setting the month to February would otherwise move the date into March.
            calendar.set(Calendar.YEAR, birthYear)
            // Calendar months start at zero: a chosen month of 4 is stored as 3.
            calendar.set(Calendar.MONTH, birthMonth - 1)

            // Hour, minute and second come from the current time, since only day, year and month
            // are reset; a null formatted string becomes an empty one.
            NautilusZonedDateTime(DatetimeUtil.getDateTimeString(calendar.time.time, "uuuu-MM-dd'T'HH:mm:ssXXX") ?: "")
        }
    }

    /**
     * 登録ボタンが活性化しているか
     */
    private fun isRegisterButtonEnable(): Boolean {
        // 初期データの読み込み中（更新用オブジェクト未生成）は非活性
        if (!::userEnqueteUpdater.isInitialized) return false
        // 年と月がともに選択済み、またはともに未選択（ポジション 0）の場合のみ活性
        val birthDaySelected = !(binding.spinnerBirthYear.selectedItemPosition == 0
                || binding.spinnerBirthMonth.selectedItemPosition == 0)
        // Enabled only when year and month are both chosen or both at "-": year set with month "-"
        // makes both flags false and disables the button.
        val birthDayNonSelect = !(binding.spinnerBirthYear.selectedItemPosition != 0
                || binding.spinnerBirthMonth.selectedItemPosition != 0 )
        return birthDaySelected || birthDayNonSelect
    }

    /**
     * Intent factories, date patterns and the fixed choice lists, whose indices match the spinner
     * positions.
     */
    companion object {
        /**
         * Fixed view ids given to the birth year and month spinners in onCreate.
         */
        private const val SPINNER_BIRTH_YEAR = 202022
        private const val SPINNER_BIRTH_MONTH = 303033

        /**
         * Parse and output patterns for birthday strings: the first for the saved value, the
         * second for the stored attribute read when the screen loads.
         */
        private const val PATTERN_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssXXX"
        private const val PATTERN_YEAR_MONTH_DAY = "yyyy/MM/dd"

        private const val EXTRA_IS_ONBOARDING = "isOnboarding"

        /**
         * Opens the screen in onboarding mode, which hides the toolbar back icon.
         */
        fun createOnboardingIntent(context: Context): Intent =
            Intent(context, UserAttributeActivity::class.java).apply {
                putExtra(EXTRA_IS_ONBOARDING, true)
            }

        fun createIntent(context: Context): Intent =
            Intent(context, UserAttributeActivity::class.java).apply {
                putExtra(EXTRA_IS_ONBOARDING, false)
            }

        /**
         * Order must match the gender spinner entries, since registration indexes this list with
         * the selected position; entry 0 is the unselected prompt.
         */
        private val genders = listOf(
            SelectableGender("選択してください", null),
            SelectableGender("男性", NautilusUserGenderType.MALE),
            SelectableGender("女性", NautilusUserGenderType.FEMALE),
            SelectableGender("未設定", NautilusUserGenderType.OTHER),
        )

        /**
         * Index 0 is null for the prompt "選択してください", so positions 1 onward match prefecture codes
         * one to one with the spinner entries.
         */
        private val prefectures = listOf(
            null,
            NautilusPrefectureCode.HOKKAIDO,
            NautilusPrefectureCode.AOMORI,
            NautilusPrefectureCode.IWATE,
            NautilusPrefectureCode.MIYAGI,
            NautilusPrefectureCode.AKITA,
            NautilusPrefectureCode.YAMAGATA,
            NautilusPrefectureCode.FUKUSIMA,
            NautilusPrefectureCode.IBARAKI,
            NautilusPrefectureCode.TOCHIGI,
            NautilusPrefectureCode.GUNMA,
            NautilusPrefectureCode.SAITAMA,
            NautilusPrefectureCode.CHIBA,
            NautilusPrefectureCode.TOKYO,
            NautilusPrefectureCode.KANAGAWA,
            NautilusPrefectureCode.NIIGATA,
            NautilusPrefectureCode.TOYAMA,
            NautilusPrefectureCode.ISHIKAWA,
            NautilusPrefectureCode.FUKUI,
            NautilusPrefectureCode.YAMANASHI,
            NautilusPrefectureCode.NAGANO,
            NautilusPrefectureCode.GIFU,
            NautilusPrefectureCode.SHIZUOKA,
            NautilusPrefectureCode.AICHI,
            NautilusPrefectureCode.MIE,
            NautilusPrefectureCode.SHIGA,
            NautilusPrefectureCode.KYOTO,
            NautilusPrefectureCode.OSAKA,
            NautilusPrefectureCode.HYOGO,
            NautilusPrefectureCode.NARA,
            NautilusPrefectureCode.WAKAYAMA,
            NautilusPrefectureCode.TOTTORI,
            NautilusPrefectureCode.SHIMANE,
            NautilusPrefectureCode.OKAYAMA,
            NautilusPrefectureCode.HIROSHIMA,
            NautilusPrefectureCode.YAMAGUCHI,
            NautilusPrefectureCode.TOKUSHIMA,
            NautilusPrefectureCode.KAGAWA,
            NautilusPrefectureCode.EHIME,
            NautilusPrefectureCode.KOCHI,
            NautilusPrefectureCode.FUKUOKA,
            NautilusPrefectureCode.SAGA,
            NautilusPrefectureCode.NAGASAKI,
            NautilusPrefectureCode.KUMAMOTO,
            NautilusPrefectureCode.OITA,
            NautilusPrefectureCode.MIYAZAKI,
            NautilusPrefectureCode.KAGOSHIMA,
            NautilusPrefectureCode.OKINAWA
        )
    }
}
