/*
 * Previews article font and layout settings on a fixed sample text. The activity styles itself,
 * fills one body view with the sample, and applies the current text appearances and layout style
 * to the preview views. It then gets DocSettingViewModel, hides its panel, and re-runs the same
 * styling whenever the text or layout style changes. Finally it passes the view model to
 * bindDocSettings.
 */
package com.brarofen.page.setting

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brarofen.R
import com.brarofen.page.article.DocSettingViewModel
import com.brarofen.style.LayoutStyler
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.tracking.PageTracker
import org.jetbrains.anko.AnkoLogger
import android.os.Bundle

class FontSettingActivity : AppCompatActivity(), AnkoLogger {
    /**
     * Assigned in onCreate; reading it before then throws, as with any lateinit property.
     */
    lateinit var docSettingViewModel: DocSettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView, so it acts on the activity before the layout is inflated.
        TextAppearanceStyler.instance.applyTo(this)
        setContentView(R.layout.fragment_font_setting_preview)
        PageTracker.trackPage(this, "/font_setting/")
        findViewById<TextView>(R.id.body2).text = """
2016 年年初，我们的团队正式独立出来再次创业，此前，一直在参与培养一株叫做「星叶藤」的神奇植物。过往的经历与点滴，让我们从来没有犹豫过，再次创业的使命仍将是「把更大、更美好的世界分享给用户」。所谓使命，就是一个团队想要为这个社会、为用户创造怎样的价值。

透过「远帆」，我们想创造不同的工具，同所有对世界保持兴趣的人们成为朋友并把他们连接起来，一起探索并分享好的内容和信息。在这个世界上，已经有很多公司在满足人类「猎奇」他人信息的需求了，我们不会再做各种「头条」和「快报」，我们想做些其它的，用户也需要它们。

「远帆」是我们想把美好的东西分享给我们的朋友的新努力，并且，这次会是一个持久努力。

「广告狂人」第七季中有这样一段，广告公司的创始人 Bert 在看着阿波罗登月的时候辞世，但又在 Don 的幻想中出现，他对着 Don 边唱边跳，歌曲反复着一句歌词 「生命中最好的事都是免费的」（The Best Things in Life Are Free，这也是这首歌的歌名），星辰、月光、友谊、爱情，这些美好的东西都是免费的。可是，我们每个人心中都明白，免费绝非容易，是需要我们努力探索和体会的。

当我坐在日本代官山的「蔦屋书店」，因为那个满满而平静的自己而感到幸福的时候；当我仔细设计自己的沙漠之旅、当我尝试第一次踏上滑雪板，我为自己深刻意识到世界之大感到幸福的时候；电脑前，看着创业伙伴创造一个又一个工具、认真的写着一个又一个文档、设计着一个又一个产品，听他讲「相对于出去玩，更喜欢来公司」的时候，我深深体会着「兴趣」融入「生活」、「梦想」融入「实践」的幸福。

而这些感受与实实在在的获得，正是「远帆」一定要和大家一起去持久「探索」、「激发」、「分享」的。
        """.trimIndent()
        // Styles the preview once right away, so it is styled before any observer has fired.
        initPreview()
        docSettingViewModel = ViewModelProvider(
            this,
            DocSettingViewModel.Factory()
        ).get(DocSettingViewModel::class.java).apply {
            showPanel.value = false
            // LiveData delivers its latest value to a new observer once the activity is started,
            // so initPreview may run again at that point. Each later change to either style
            // re-applies all four text appearances and the layout.
            textStyle.observe(
                this@FontSettingActivity,
                Observer {
                    initPreview()
                })
            layoutStyle.observe(
                this@FontSettingActivity,
                Observer {
                    initPreview()
                })
        }
        bindDocSettings(this, docSettingViewModel)
    }

    /**
     * Re-applies every style from scratch instead of tracking what changed. Each of the four text
     * views gets its own text appearance attribute, and the layout style is applied to
     * preview_layout.
     */
    private fun initPreview() {
        TextAppearanceStyler.instance.apply(
            findViewById<TextView>(R.id.subtitle1), R.attr.textAppearanceSubtitle1
        )
        TextAppearanceStyler.instance.apply(
            findViewById<TextView>(R.id.subtitle2), R.attr.textAppearanceSubtitle2
        )
        TextAppearanceStyler.instance.apply(
            findViewById<TextView>(R.id.body1), R.attr.textAppearanceBody1
        )
        TextAppearanceStyler.instance.apply(
            findViewById<TextView>(R.id.body2), R.attr.textAppearanceBody2
        )
        LayoutStyler.instance.applyTo(
            findViewById<LinearLayout>(R.id.preview_layout)
        )
    }
}
