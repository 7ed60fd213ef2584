/*
 * Runs a new user's onboarding inside one activity in two stages. First it shows four fixed intro
 * items, then topic chips and user cards built from the onboard events the server returns. The
 * same button is reused at each stage: its text and click action are swapped as the user moves on,
 * and in the final stage a tap hands off the choices. Chip and card taps toggle ids in the two
 * selection sets, which finally go to AccountManager.finishOnboard. startLoading and stopLoading
 * mark the start and end of each stage, and the lists container is emptied on every startLoading.
 */
package com.brarofen.page.account

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.chip.ChipGroup
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.card.CardHolder
import com.brarofen.card.base.EventChipView
import com.brarofen.card.base.IntroCardView
import com.brarofen.card.base.SingleLineItem
import com.brarofen.card.event.UserGrandeCard
import com.brarofen.model.Event
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.tracking.PageTracker
import kotlinx.android.synthetic.main.activity_onboard.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.sdk27.coroutines.onClick

class OnboardActivity : AppCompatActivity(), AnkoLogger {
    /**
     * Ids of topic lists whose chips are currently on, kept as strings; a tap adds an id that is
     * absent and removes one that is present.
     */
    private val selectedListIds = mutableSetOf<String>()
    /**
     * Uids of users picked on user cards, toggled the same way as the list ids.
     */
    private val selectedUserIds = mutableSetOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboard)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        login.onClick {
            LoginActivity.launch(this@OnboardActivity, "onboard", selectedListIds.toTypedArray(),
                selectedUserIds.toTypedArray())
            finish()
        }
        PageTracker.trackPage(this, "/onboard/intro/")
        // The intro content is local, so loading is started only to set the header texts and clear
        // the lists, then stopped at once with no fetch.
        startLoading("订阅一切，马克一切", "为少数认真阅读的人设计的产品")
        stopLoading()
        val intro = listOf(
            SingleLineItem(
                "一个可以订阅任意公众号和 Feed 的阅读器",
                mediaResId = R.drawable.onboard_subscibe,
                selectable = false,
                showDivider = false
            ),
            SingleLineItem(
                "一本覆盖了 40 多个兴趣的高品质杂志",
                mediaResId = R.drawable.onboard_magazines,
                selectable = false,
                showDivider = false
            ),
            SingleLineItem(
                "一支认真阅读时手边离不开的马克笔",
                mediaResId = R.drawable.onboard_mark,
                selectable = false,
                showDivider = false
            ),
            SingleLineItem(
                "一个可以让好内容流动起来的阅读空间",
                mediaResId = R.drawable.onboard_activities,
                selectable = false,
                showDivider = false
            )
        )
        // Inside apply the receiver is the item list, so forEachIndexed walks the four items while
        // showIntro still resolves to the activity method.
        intro.apply {
            showIntro("全新的轻芒杂志，已经合并了原有轻芒阅读的功能，还有更多。")
            forEachIndexed { i, it ->
                val introCard = IntroCardView(lists, null)
                // Each item gets its own IntroCardView, bound with its position and added full
                // width with one grid unit of margin above and below.
                introCard.bind(introCard.containerView, it, i)
                lists.addView(introCard.containerView,
                    ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = TextAppearanceStyler.instance.resolveDimension(this@OnboardActivity, R.attr.grid)
                        bottomMargin = TextAppearanceStyler.instance.resolveDimension(this@OnboardActivity, R.attr.grid)
                    }
                )
                info { "intro added" }
            }
        }
        // From here the button reads "知道了" and tapping it opens the topic selection stage.
        login.run {
            text = "知道了"
            onClick {
                loadListsEvents()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        PageTracker.trackResume(this)
    }
    /**
     * Shows the spinner, hides the intro text and the button, and removes every child of lists so
     * each stage builds on an empty container.
     */
    private fun startLoading(title: String, subtitle: String){
        // "title" is looked up explicitly because Activity already has a title property
        findViewById<TextView>(R.id.title).text = title
        findViewById<TextView>(R.id.subtitle).text = subtitle
        loading.visibility = View.VISIBLE
        intro.visibility = View.GONE
        login.visibility = View.GONE
        lists.removeAllViews()
    }
    private fun showIntro(intro: CharSequence){
        // The parameter shadows the intro view property, so the view is reached through this.
        this.intro.visibility = View.VISIBLE
        this.intro.text = intro
    }
    /**
     * Leaves the intro text as it is; only the spinner is hidden and the button shown again.
     */
    private fun stopLoading(){
        loading.visibility = View.GONE
        login.visibility = View.VISIBLE
    }
    /**
     * Walks the top-level events; each one whose section holds a non-empty event list becomes
     * either a run of user cards or one ChipGroup, in server order.
     */
    private fun bindSections(events: List<Event>){
        events.forEach {
            it.section?.events?.let { sectionEvent ->
                if(sectionEvent.isNullOrEmpty()) return@forEach
                // A section of users shows them as cards to choose from.
                if (sectionEvent[0].user != null) {
                    bindUsers(sectionEvent)
                    return@forEach
                }
                val group = ChipGroup(this, null)
                lists.addView(group, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = TextAppearanceStyler.instance.resolveDimension(this@OnboardActivity, R.attr.grid)
                    bottomMargin = TextAppearanceStyler.instance.resolveDimension(this@OnboardActivity, R.attr.grid)
                })
                info { "chips group added" }
                // Only events with listInfo get a chip; for a section [A with list id 5, B without
                // listInfo] the group holds a single chip for "5".
                sectionEvent.forEach{ event ->
                    event.listInfo?.let{ listInfo ->
                        val chip = EventChipView(group, null)
                        chip.bind(group, event, 0)
                        chip.onChipClick {
                            // remove returns false when the id was absent, and then add runs: a
                            // first tap on id 5 selects "5" and a second tap clears it.
                            if (!selectedListIds.remove(listInfo.id.toString())) selectedListIds.add(listInfo.id.toString())
                        }
                        group.addView(chip.containerView)
                    }
                }
            }
        }
    }
    /**
     * Adds one full-width card per user event and toggles that user's uid in selectedUserIds on
     * each selection change.
     */
    private fun bindUsers(events: List<Event>){
        val callback: (String) -> Unit = { userId ->
            if (!selectedUserIds.remove(userId)) selectedUserIds.add(userId)
        }
        events.forEachIndexed { i, event ->
            val userCard =
                UserGrandeCard(lists, CardHolder<Event> { key, e -> if (key == "selectionChanged") e?.user?.let { callback(it.uid.toString()) } }.apply { put("selectionMode", Event(type = "selection")) })
            info { "event $event $i" }
            userCard.bind(userCard.containerView, event, i)
            lists.addView(userCard.containerView,
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = TextAppearanceStyler.instance.resolveDimension(this@OnboardActivity, R.attr.grid)
                    bottomMargin = TextAppearanceStyler.instance.resolveDimension(this@OnboardActivity, R.attr.grid)
                }
            )
            info { "users added" }
        }
    }
    /**
     * Starts the second stage: tracks the page, resets the view, and points the button at
     * finishing onboarding before the events are fetched.
     */
    private fun loadListsEvents(){
        PageTracker.trackPage(this, "/onboard/magazines/")
        startLoading("选择你感兴趣的主题",
            "订阅主题后，你可以看到轻芒推荐的内容，也可以在主题中发现更多订阅")
        login.run{
            text = "下一步"
            onClick {
                onboardFinished()
            }
        }
        val request = ApiRequest("/v2/user.onboard.events")
        val poolContext = PoolContext(this)
        // fetch suspends on Pool.UI, so the spinner is hidden and the sections are built only
        // after the event list has arrived.
        GlobalScope.launch(Pool.UI){
            val events = poolContext.fetch<List<Event>>(request)
            stopLoading()
            bindSections(events)
        }
    }
    private fun onboardFinished(){
        // Sends whatever is selected at this moment; either array is empty if nothing was picked.
        AccountManager.instance.finishOnboard(this, selectedListIds.toTypedArray(), selectedUserIds.toTypedArray())
    }
}
