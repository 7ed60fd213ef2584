/*
 * Runs the app's entry screen. It sends share intents and content URIs to the OPML importer, opens
 * other view URIs as deep links, and otherwise shows a welcome overlay. Signed-in, onboarded users
 * get the index page behind that overlay; new users tap start and then go to onboarding. A
 * publication fetch on background threads can bring up a splash before the overlay leaves. The
 * LauncherViewModel state ties this together: 0 or 1 on entry, 3 while an exit animation runs, and
 * 4 once the welcome view is gone; observers and guard checks read it.
 */
package com.brarofen.page.base

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.brarofen.tracking.PageTracker
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.brarofen.ripple.RippleApplication
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.CheckUpgradeResponse
import com.brarofen.api.ErrorInfo
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.PublicationResponse
import com.brarofen.api.buildUrl
import com.brarofen.feature.store.FeatureNotice
import com.brarofen.page.account.OnboardActivity
import com.brarofen.page.account.UpdatesActivity
import com.brarofen.page.index.IndexFragment
import com.brarofen.page.opml.ImporterActivity
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.IntentUtils
import com.brarofen.util.PermissionHelper
import com.brarofen.util.UpgradeHelper
import com.brarofen.util.loadImage
import com.brarofen.widget.webview.WebViewBridge
import com.brarofen.widget.webview.WebViewContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.error
import java.util.LinkedHashMap

/**
 * Implementing AnkoLogger supplies the loggerTag used by every Log call below.
 */
class LauncherActivity : AppCompatActivity(), AnkoLogger {
    /**
     * Filled only by the upgrade-check callback in addDataStartWebView, and read by
     * startDownloadUpgradeApp. While it stays null, a granted permission result starts no
     * download.
     */
    var upgradeResponse: CheckUpgradeResponse? = null
    /**
     * Read once, on first access. An unset preference gives 0, which makes startIndex wait the
     * longer maxWelcomeDuration. moveAndHideWelcome reads the same key again directly instead of
     * using this value.
     */
    private  val currentIndexPage by lazy {
        AccountManager.instance.getPrefs().getInt("user_last_page_type", 0)
    }

    /**
     * Delay used by startIndex's timer when the last page type is nonzero; maxWelcomeDuration is
     * used when it is 0.
     */
    private val minWelcomeDuration = 1800L;
    private val maxWelcomeDuration = 5000L;

    /**
     * Restore makes launch ignore the intent action and makes startIndex skip the welcome and
     * splash. NewIntent marks a relaunch from onNewIntent and, like Restore, also skips them.
     */
    enum class LaunchFrom {
        Intent, Restore, NewIntent
    }

    override fun onBackPressed() {
        // Only a WebViewContext fragment in the container gets the back press first. When it
        // reports true, the activity stays put.
        if (supportFragmentManager.findFragmentById(R.id.container) is WebViewContext) {
            val webContext = supportFragmentManager.findFragmentById(R.id.container) as WebViewContext?
            if (webContext?.onBackPressed() == true) {
                return
            }
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_launcher)
        val logger_tag = loggerTag
        if (Log.isLoggable(logger_tag, Log.INFO)) {
            Log.i(logger_tag, "launch with intent ${intent}, and state $savedInstanceState")
        }

        // A saved state and the skip_welcome extra both count as Restore. A recreated activity
        // therefore does not re-handle its intent, and start(context, true) goes straight to the
        // index, with state set to 4 at once.
        val launchFrom: LaunchFrom =
            when {
                savedInstanceState != null -> LaunchFrom.Restore
                intent?.getBooleanExtra("skip_welcome", false) == true -> LaunchFrom.Restore
                else -> LaunchFrom.Intent
            }

        launch(launchFrom)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val logger_tag = loggerTag
        if (Log.isLoggable(logger_tag, Log.INFO)) {
            Log.i(logger_tag, "relaunch with intent $intent")
        }

        // check the real intent action
        if (intent != null && intent.action != Intent.ACTION_MAIN) {
            // save the new intent
            setIntent(intent)
            // ACTION_MAIN relaunches, such as tapping the launcher icon again, are ignored. Any
            // other action replaces the stored intent and runs the full launch flow again.
            launch(LaunchFrom.NewIntent)
        }
    }

    override fun onResume() {
        super.onResume()
        PageTracker.trackResume(this)
    }

    /**
     * Runs in two stages. The first decides whether the intent action was consumed by the
     * importer. The second either closes this activity or shows the index or welcome flow.
     */
    private fun launch(fetchFrom: LaunchFrom) {
        val intent = this.intent
        val logger_tag = loggerTag
        if (Log.isLoggable(logger_tag, Log.INFO)) {
            Log.i(logger_tag, "intent is $intent, from $fetchFrom")
        }
        var consumed = false
        when {
            // Restore skips action handling entirely, even when the intent carries SEND or VIEW.
            fetchFrom == LaunchFrom.Restore -> Unit
            intent.action == Intent.ACTION_SEND -> {
                redirectToImportToQingmang()
                consumed = true
            }
            intent.action == Intent.ACTION_VIEW -> {
                if (intent.data?.scheme == ContentResolver.SCHEME_CONTENT) {
                    redirectToImportToQingmang()
                    consumed = true
                } else {
                    // intent.dataString has checked non-null
                    if (intent.dataString != null) {
                        val deeplink = DeepLink(intent.dataString!!).toIntent(this)
                        if (deeplink != null) {
                            // CLEAR_TOP together with NEW_TASK lets the deep-link target take over
                            // an existing instance in its task.
                            deeplink.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            deeplink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(deeplink)
                        }
                    }
                }
            }
        }

        when {
            // Once the importer has been started, this activity closes without showing any
            // welcome.
            consumed -> {
                finish()
                return
            }
            else -> {
                PageTracker.trackPage(this, "/welcome/")
                RippleApplication.analytics
                // All three checks must pass. A logged-in account that is not onboarded, or has a
                // negative userId, takes the new-user path.
                if (AccountManager.instance.isLoggedIn() && AccountManager.instance.isOnboarded() && AccountManager.instance.userId >= 0) {
                    startIndex(fetchFrom)
                } else {
                    // New-user path: the welcome overlay and its start button are shown, and
                    // nothing leaves the overlay until the button is tapped.
                    findViewById<ConstraintLayout>(R.id.welcome).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.welcome)
                        .findViewById<ExtendedFloatingActionButton>(R.id.action_start).let { action_start ->
                        action_start.visibility = View.VISIBLE

                        action_start.setOnClickListener {
                            // Disabling the button blocks repeat taps; moveAndHideWelcome also
                            // refuses to run again once state is 3 or 4.
                            action_start.isEnabled = false
                            moveAndHideWelcome()
                        }
                    }
                    // showIndex
                    viewModel.state.value = 0
                    // Once the welcome has gone, the new user goes on to the onboarding.
                    viewModel.state.observe(this, Observer<Int> { state ->
                        if (state == 4) startActivity(Intent(this, OnboardActivity::class.java))
                    })

                    // start fetch
                    loadPublication(Caller(this))
                    // Both loadPublication and the preload start while the user is still on the
                    // welcome screen. The fetch result still updates the user_profile preference
                    // inside loadPublication.
                    WebViewBridge.preload(this)
                }
            }
        }
    }

    /**
     * True when FeatureNotice has at least one pending feature. startIndex and addDataStartWebView
     * each call this, so the list is read twice per launch.
     */
    fun hasNewFeature(): Boolean {
        val logger_tag = loggerTag
        if (Log.isLoggable(logger_tag, Log.INFO)) {
            Log.i(logger_tag, "check new feature need to prompt")
        }
        return !FeatureNotice.instance.pendingFeatures().isEmpty()
    }

    private fun startIndex(fetchFrom: LaunchFrom) {
        // State 1 marks the signed-in path before either branch below runs.
        viewModel.state.value = 1
        // Only a fresh launch with no pending features shows the welcome and races the splash
        // fetch against a timer.
        if (fetchFrom == LaunchFrom.Intent && !hasNewFeature()) {
            RippleApplication.analytics
            findViewById<ConstraintLayout>(R.id.welcome).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.splash).visibility = View.GONE
            // don't show splash
            var timeUp = false
            var hasError = false
            // The splash appears only if a successful result arrives before the timer fires. A
            // failed result, or one arriving after timeUp was set, sets hasError instead.
            fetchSplash(Caller(this) { result ->
                // the splash is only shown when it arrives in time
                if (result.ok && !timeUp) {
                    (result as? PublicationResponse)?.publication?.icon?.let { findViewById<ImageView>(R.id.splash_icon)?.loadImage(it) }
                    findViewById<FrameLayout>(R.id.splash)?.visibility = View.VISIBLE
                } else {
                    hasError = true
                }
            })

            // After a failed fetch, the splash is hidden again once the welcome has finished
            // leaving, which is when state reaches 4.
            viewModel.state.observe(this, Observer<Int> { state ->
                if (state == 4 && hasError) {
                    findViewById<FrameLayout>(R.id.splash)?.visibility = View.GONE
                }
            })
            // Example: with the last page type 0, this fires after 5000 ms. If the splash is still
            // hidden (no result yet, or an error), the welcome slides out through
            // moveAndHideWelcome. Otherwise hideSplash fades the splash and then the welcome. If
            // loadPublication returns null, no callback fires and the slide-out path is taken.
            findViewById<ConstraintLayout>(R.id.welcome).postDelayed(
                {
                    timeUp = true
                    if (hasError || findViewById<FrameLayout>(R.id.splash)?.visibility != View.VISIBLE) {
                        moveAndHideWelcome()
                    } else {
                        hideSplash()
                    }
                },
                if(currentIndexPage==0) maxWelcomeDuration else minWelcomeDuration
            )
        } else {
            // don't show splash
            findViewById<ConstraintLayout>(R.id.welcome).visibility = View.GONE
            // Restore, NewIntent or pending-feature path: both overlays disappear at once.
            findViewById<FrameLayout>(R.id.splash).visibility = View.GONE
            // Setting 4 directly puts observers in the finished state without any animation.
            viewModel.state.value = 4
        }
        // Runs in both branches, so the index fragment loads underneath the welcome overlay while
        // it animates.
        addDataStartWebView()
    }

    /**
     * Hands the intent's data URI to ImporterActivity as an ACTION_PICK. launch marks the intent
     * consumed after this call either way, so the launcher finishes even when no URI is found.
     */
    fun redirectToImportToQingmang(): Boolean {
        val loggerTag = loggerTag
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "intent open OPML $intent")
        }

        val uri = IntentUtils.getDataUri(intent)
        if (uri != null) {
            startActivity(Intent(this, ImporterActivity::class.java).apply {
                action = Intent.ACTION_PICK
                data = uri
            })

            return true
        } else {
            return true
        }
    }

    /**
     * When new features are pending, UpdatesActivity is started before the index fragment is
     * committed, so it opens above this activity.
     */
    private fun addDataStartWebView() {
        val logger_tag = loggerTag
        if (Log.isLoggable(logger_tag, Log.INFO)) {
            Log.i(logger_tag, "start init web view")
        }
        if (hasNewFeature()) {
            startActivity(
                Intent(
                    this,
                    UpdatesActivity::class.java
                )
            )
        }
        val transaction = supportFragmentManager.beginTransaction()
        // replace() discards any fragment already in the container. commit() is asynchronous, so
        // the fragment attaches after this method returns.
        transaction.replace(R.id.container, IndexFragment(), null)
        transaction.commit()
        WebViewBridge.preload(this)
        RippleApplication.analytics

        // Only a successful CheckUpgradeResponse is kept. Failed results leave upgradeResponse
        // unchanged.
        val caller = Caller(this) { result ->
            if (result.ok && result is CheckUpgradeResponse) {
                upgradeResponse = result
            }
        }
        // A missing timestamp reads as 0, so a first run always checks for an upgrade.
        val lastCheck = PreferenceManager.getDefaultSharedPreferences(this).getLong("check-app-upgrade", 0L)
        // check for upgrades at most every 12 hours
        if (System.currentTimeMillis() > lastCheck + 43200000L) {
            UpgradeHelper.checkUpgrade(this, caller)
        }
    }

    companion object {
        /**
         * CLEAR_TASK together with NEW_TASK replaces the whole task with a fresh launcher.
         * skipWelcome true turns into LaunchFrom.Restore in onCreate.
         */
        fun start(context: Context, skipWelcome: Boolean) {
            val intent = Intent(context, LauncherActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("skip_welcome", skipWelcome)
            context.startActivity(intent)
        }
    }

    /**
     * Only logs the result; no request code is acted on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val logger_tag = loggerTag
        if (Log.isLoggable(logger_tag, Log.INFO)) {
            Log.i(logger_tag, "choose receive event $requestCode $resultCode $data")
        }
    }

    /**
     * Wraps the given caller in a new Caller with the same context that forwards the result to the
     * original callback. publicationId passes through unchanged.
     */
    private fun fetchSplash(caller: Caller, publicationId: Int? = null) {
        loadPublication(
            Caller(caller.context) { result ->
                caller.callback?.invoke(result)
            },
            publicationId
        )
    }

    /**
     * Builds the request here, runs the HTTP call on Pool.NET, and returns to Pool.UI to apply
     * side effects and invoke the callback. PoolContext is checked both before and after the
     * request, so a closed page gets no callback.
     */
    private fun loadPublication(caller: Caller, publicationId: Int? = null) {
        val params = LinkedHashMap<String, String>()
        if (publicationId != null) {
            params["publication_id"] = publicationId.toString()
        } else {
            // Both current callers pass no id, so this fixed id is always the one requested.
            params["publication_id"] = "21689"
        }
        val request = ApiRequest.Builder().apply {
            path = "/v2/publication.get"
            this.params = params
        }.build()
        val poolContext = PoolContext(this)
        GlobalScope.launch(Pool.UI) {
            val result = withContext(Pool.NET) {
                var apiResult: ApiResult? = null
                if (poolContext.alive) {
                    val response: ApiResult = if (request.method == Method.GET) {
                        try {
                            val httpRequest = Request.Builder().url(buildUrl(request)).build()
                            // FirebasePerfOkHttpClient.execute runs the synchronous OkHttp call
                            // through Firebase Performance network tracing.
                            val httpResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                            request.debug("get request finish, $httpRequest -> $httpResponse")
                            if (httpResponse.isSuccessful) {
                                if (httpResponse.isSuccessful) {
                                    // A null body or a null parse result fails the !! and throws.
                                    // The catch below turns that into an ok=false network_error
                                    // result.
                                    ApiResult.jsonParser.adapter(PublicationResponse::class.java)
                                        .fromJson(httpResponse.body?.string()!!)!!
                                } else {
                                    ApiResult().apply {
                                        ok = false
                                        error = ErrorInfo("request_error", "网络错误")
                                    }
                                }
                            } else {
                                // The connection is released by closing the response, since its
                                // body is never read on this branch.
                                httpResponse.close()
                                ApiResult().apply {
                                    ok = false
                                    error = ErrorInfo("network_error", "无法访问服务")
                                }
                            }
                        } catch (e: Throwable) {
                            // Any Throwable, including IO and JSON errors, becomes an ok=false
                            // result, so this block always produces a value.
                            request.error("get request error", e)
                            ApiResult().apply {
                                ok = false
                                error = ErrorInfo("network_error", "请求异常")
                            }
                        }
                    } else {
                        try {
                            val body: RequestBody = if (request.body != null) {
                                // A request with a body is sent as multipart, with the body as a
                                // part named file and every param as its own form field. Without a
                                // body, the params go as a URL-encoded form.
                                val builder = MultipartBody.Builder()
                                builder.setType(MultipartBody.FORM)
                                builder.addFormDataPart("file", "file", request.body!!)
                                request.params?.forEach { (key, value) -> builder.addFormDataPart(key, value) }
                                builder.build()
                            } else {
                                val builder = FormBody.Builder()
                                request.params?.forEach { (key, value) -> builder.add(key, value) }
                                builder.build()
                            }
                            val httpRequest = Request.Builder().post(body).url(buildUrl(request)).build()
                            val httpResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                            request.debug("post request finish, $httpRequest -> $httpResponse")
                            if (!httpResponse.isSuccessful) {
                                httpResponse.close()
                                ApiResult().apply {
                                    ok = false
                                    error = ErrorInfo("network_error", "无法访问服务")
                                }
                            } else if (httpResponse.isSuccessful) {
                                ApiResult.jsonParser.adapter(PublicationResponse::class.java)
                                    .fromJson(httpResponse.body?.string()!!)!!
                            } else {
                                ApiResult().apply {
                                    ok = false
                                    error = ErrorInfo("request_error", "网络错误")
                                }
                            }
                        } catch (e: Throwable) {
                            request.error("post request error", e)
                            ApiResult().apply {
                                ok = false
                                error = ErrorInfo("network_error", "请求异常")
                            }
                        }
                    }
                    // the page may have been closed while the request was running
                    if (poolContext.alive) {
                        // A result is kept only if the page is still alive after the response.
                        apiResult = response
                    }
                }
                // Null when the page was gone before or after the request.
                apiResult
            }
            // A null result skips the preference update and the callback entirely.
            if (result != null) {
                try {
                    if (result.ok && result is PublicationResponse) {
                        // A missing config or profileVersion counts as 0. Version 2 or higher sets
                        // the FeatureNotice user_profile flag to 1; anything lower removes it.
                        val profileVersion = result.publication.config?.profileVersion ?: 0
                        if (profileVersion >= 2) {
                            val featureNotice = FeatureNotice.instance
                            PreferenceManager.getDefaultSharedPreferences(featureNotice.context)
                                .edit().putLong(featureNotice.prefKey("user_profile"), 1L).apply()
                        } else {
                            val featureNotice = FeatureNotice.instance
                            PreferenceManager.getDefaultSharedPreferences(featureNotice.context)
                                .edit().remove(featureNotice.prefKey("user_profile")).apply()
                        }
                    }
                    // The callback runs on the UI dispatcher after the preference update.
                    // Exceptions thrown by either are printed rather than allowed to end the
                    // coroutine.
                    caller.callback?.invoke(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The == true comparison means a null answer from PermissionHelper counts as not granted
        // and falls through to default handling.
        if (PermissionHelper.onRequestPermissionsResult(requestCode, grantResults) == true) {
            startDownloadUpgradeApp()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    /**
     * Does nothing until an upgrade check has stored a response.
     */
    fun startDownloadUpgradeApp() {
        upgradeResponse?.let { resp ->
            UpgradeHelper.download(
                this,
                resp.downloadUrl,
                "apk",
                title = "示例阅读安装包",
                notificationVisibility = 2,
                install = true
            )
        }
    }

    /**
     * Runs only while the splash is visible and no exit is under way. It sets state 3, fades the
     * splash over 500 ms and then fades the welcome for another 500 ms, about 1000 ms in total.
     */
    private fun hideSplash() {
        val splash = findViewById<FrameLayout>(R.id.splash)
        if (splash != null && splash.visibility == View.VISIBLE) {
            if (viewModel.state.value != 4 && viewModel.state.value != 3) {
                viewModel.state.value = 3
                findViewById<FrameLayout>(R.id.splash)?.let { view ->
                    val animation = AlphaAnimation(1f, 0f)
                    animation.duration = 500
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            findViewById<FrameLayout>(R.id.splash)?.visibility = View.GONE
                            fadeAndHideWelcome()
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                        }
                    })
                    view.startAnimation(animation)
                }
            }
        }
    }

    /**
     * Unguarded; its callers check state before calling it. When the fade ends, state becomes 4,
     * which triggers the onboarding observer for new users or the splash cleanup after a failed
     * fetch.
     */
    fun fadeAndHideWelcome() {
        findViewById<ConstraintLayout>(R.id.welcome)?.let { view ->
            val animation = AlphaAnimation(1f, 0f)
            animation.duration = 500
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    val logger_tag = loggerTag
                    if (Log.isLoggable(logger_tag, Log.INFO)) {
                        Log.i(logger_tag, "welcome start")
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    val logger_tag = loggerTag
                    if (Log.isLoggable(logger_tag, Log.INFO)) {
                        Log.i(logger_tag, "welcome end")
                    }
                    findViewById<ConstraintLayout>(R.id.welcome)?.visibility = View.GONE
                    viewModel.state.value = 4
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            view.startAnimation(animation)
        }

    }
    /**
     * Returns early when the welcome is hidden or an exit is already running, so repeat taps or a
     * late timer cannot start a second exit.
     */
    fun moveAndHideWelcome() {
        findViewById<ConstraintLayout>(R.id.welcome)?.let { view ->
            if (view.visibility != View.VISIBLE) return
            if (viewModel.state.value == 4 || viewModel.state.value == 3) return
            viewModel.state.value = 3
            AccountManager.instance.getPrefs().let { sp ->
                if (sp.getInt("user_last_page_type", 0) == 0) {
                    TextAppearanceStyler.instance.let { appearance ->

                        val tabHeight = appearance.resolveDimension(this, android.R.attr.actionBarSize)
                        val brandHeight = tabHeight + appearance.resolveDimension(this, R.attr.grid4)
                        // Example: actionBarSize 56 px plus grid4 16 px gives brandHeight 72. With
                        // brand.top at 400, diff is -328, so brand, slogan and divider each move
                        // up 328 px over 1000 ms.
                        val diff = brandHeight.toFloat() - (view.findViewById<TextView>(R.id.brand).top)
                        val logger_tag = loggerTag
                        if (Log.isLoggable(logger_tag, Log.INFO)) {
                            Log.i(logger_tag, "welcome start move from ${(view.findViewById<TextView>(R.id.brand).top)} to ${brandHeight}")
                        }

                        ObjectAnimator.ofFloat(view.findViewById<TextView>(R.id.slogan), View.TRANSLATION_Y, diff).let { slogan ->
                            slogan.duration = 1000
                            slogan.start()
                        }

                        ObjectAnimator.ofFloat(view.findViewById<TextView>(R.id.brand), View.TRANSLATION_Y, diff).let { ani ->
                            ani.duration = 1000
                            ani.start()
                        }

                        ObjectAnimator.ofFloat(view.findViewById<View>(R.id.divider), View.TRANSLATION_Y, diff).let { ani ->
                            ani.duration = 1000
                            // Only the divider animator has a listener, so the fade starts once,
                            // 1000 ms after the slide ends, rather than once per view.
                            ani.addListener(object: Animator.AnimatorListener {
                                override fun onAnimationStart(animator: Animator?) {

                                }

                                override fun onAnimationEnd(animator: Animator?) {
                                    view.postDelayed({
                                        fadeAndHideWelcome()
                                    }, 1000)
                                }

                                override fun onAnimationCancel(animator: Animator?) {

                                }

                                override fun onAnimationRepeat(animator: Animator?) {

                                }

                            })
                            ani.start()
                        }
                    }
                } else {
                    fadeAndHideWelcome()
                }

            }
        }

    }

    /**
     * Created lazily on first access. It is first used in launch, which runs after super.onCreate.
     */
    val viewModel: LauncherViewModel by viewModels()
}
