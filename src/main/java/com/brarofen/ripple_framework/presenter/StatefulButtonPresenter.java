/*
 * Drives an app's install/download button from the install task state of one model. On bind it
 * queries the current task state, then listens on the event bus and on AppTaskManager's
 * per-package callbacks. Each InstallTaskInfo event type becomes button text, colors, an enabled
 * flag and, while work is in progress, a drawn progress background. A click acts on the current
 * state: it opens the Play listing on the google_play channel, pauses while downloading, opens the
 * app when installed, and otherwise starts a download, maybe uninstalling first for a careful
 * upgrade. Events that arrive off the main thread are posted to the main looper and dropped if the
 * presenter was unbound or rebound to another package meanwhile.
 */
package com.brarofen.ripple_framework.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.appmanager.AppManager;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.ImageUtil;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.ExtensionPack;
import com.brarofen.gamepacket.GamePacketInstaller;
import com.brarofen.gamepacket.GamePacketUtils;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.Config;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.event.DownloadEvent;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.UpgradeUtils;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple_framework.view.StatefulButton;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

import de.greenrobot.event.EventBus;

/**
 * Implementing Event lets AppTaskManager deliver InstallTaskInfo updates for the registered
 * package to onEvent.
 */
public class StatefulButtonPresenter extends BasePresenter implements Event
{
    /**
     * Both gradient ends hold the same value, so the progress background draws as a flat fill.
     */
    private static final String BACKGROUND_END_COLOR = "#EEEEEE";
    private static final String BACKGROUND_BEGIN_COLOR = "#EEEEEE";
    private static final String PLAY_PACKAGE_NAME = "com.android.vending";
    private static final String PLAY_DETAIL_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
    /**
     * When Config.getLastChannel() equals this, every non-iOS click opens the Play listing instead
     * of using the button state.
     */
    private static final String GOOGLE_PLAY_CHANNEL = "google_play";
    private StatefulButton button;
    protected Model model;
    private String packageName;
    /**
     * Fraction done, from 0 to 1; event progress is divided by 100 before it is stored here.
     */
    private float progress;
    /**
     * Corner radius in pixels, used for both the background and the filled progress rounded rects.
     */
    private int corner;
    private Drawable backgroundDrawable;
    /**
     * Fill color of the completed part of the progress bar.
     */
    private int highLightColor;
    /**
     * Last state taken from an event, possibly rewritten from DOWNLOAD_CANCELED to INSTALLED; it
     * selects both the look and the click action.
     */
    protected InstallTaskInfo.EventType buttonState;
    protected boolean hideAfterInstall = false;
    protected boolean drawProgress = true;
    /**
     * Set whenever the progress bitmap is reset. While set, the first step whose fill is wider
     * than two corner radii makes one fresh bitmap, and then the flag is cleared.
     */
    private boolean needNeedDraw;

    private Paint progressPaint;
    private Paint backgroundPaint;
    protected Paint paint;
    /**
     * One button-sized bitmap reused across progress steps; resetButtonProgress recycles it and
     * sets it to null.
     */
    private Bitmap progressBitmap;

    public StatefulButtonPresenter()
    {
        super();
    }

    /**
     * A button passed here is used by bind instead of view().
     */
    public StatefulButtonPresenter(StatefulButton button)
    {
        this.button = button;
    }

    @Override
    public void bind(Model model)
    {
        // With a button already known from the constructor or an earlier bind, a previous model is
        // unbound first, so the old package's registrations are removed before new ones are made.
        if (button == null)
        {
            button = (StatefulButton) view();
        }
        else if (this.model != null)
        {
            unbind();
        }
        // The light style is used only when the color theme is exactly "Night".
        button.setLightStyle("Night".equals(CommonDataContext.getInstance().getColorTheme()));
        this.model = model;
        highLightColor = button.getContext().getResources().getColor(R.color.green_primary);

        backgroundDrawable = button.getBackground();
        corner = button.getContext().getResources().getDimensionPixelOffset(R.dimen.round_button_radius);
        // State and progress are reset before initButtonText. If the model has no usable apk
        // entry, initButtonText returns early and the button keeps its previous text and look.
        buttonState = InstallTaskInfo.EventType.INIT;
        progress = 0.0f;
        packageName = model.getAppDetail().package_name;
        // The first state comes from a direct query of AppTaskManager, made before the listeners
        // are registered.
        initButtonText();
        ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus")).register(this);
        ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).register(packageName, this);
        // doClick returns false only when the model is null or the app is iOS-only; every other
        // path reports the click as handled.
        button.setOnClickListener(new LoggingClickListener(model)
        {
            @Override
            public boolean doClick(final View v)
            {
                boolean handled = false;
                if (model != null)
                {
                    if (model.getAppDetail().app_platform != null && model.getAppDetail().app_platform == AppDetail.AppPlatform.IOS)
                    {
                        Toast.makeText(v.getContext(), R.string.ios_app_can_not_install, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        String lastChannel = Config.getLastChannel();
                        // The google_play channel overrides the state switch entirely, even while
                        // downloading or when installed.
                        if (GOOGLE_PLAY_CHANNEL.equals(lastChannel))
                        {
                            String url = PLAY_DETAIL_URL_PREFIX + packageName;
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            // The intent is pinned to the Play app only if it is installed;
                            // otherwise any handler for the https URL may take it.
                            if (AppManager.getInstance().isInstalled(PLAY_PACKAGE_NAME))
                            {
                                intent.setPackage(PLAY_PACKAGE_NAME);
                            }
                            // A missing handler is caught, so the click is still logged and
                            // reported as handled.
                            try
                            {
                                v.getContext().startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            CommonDataContext.getInstance().getLogger().bindViewTagTo(v, Logger.Module.UI, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.REDIRECT, GOOGLE_PLAY_CHANNEL, null).logClick(v);
                            handled = true;
                        }
                        else
                        {
                            switch (buttonState)
                            {
                            case DOWNLOADING:
                                setLogging(v, Logger.Module.APPS, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.PAUSE, model.getAppDetail().package_name, null);
                                ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).pauseTask(model);
                                break;
                            case INSTALLED:
                                setLogging(v, Logger.Module.APPS, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.OPEN, model.getAppDetail().package_name, null);
                                ((AppManager) CommonDataContext.getInstance().getServiceManager("app")).open(model.getAppDetail().package_name);
                                break;
                            default:
                                // The default case covers every other state. The logged action is
                                // chosen by comparing the current label with the install and
                                // upgrade strings, so the "continue" label of DOWNLOAD_PAUSED or
                                // the error label of DOWNLOAD_FAILED both log RESUME.
                                if (button.getContext().getResources().getString(R.string.install).equals(button.getText()))
                                    setLogging(v, Logger.Module.APPS, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.DOWNLOAD, model.getAppDetail().package_name, null);
                                else if (button.getContext().getResources().getString(R.string.upgrade).equals(button.getText()))
                                {
                                    setLogging(v, Logger.Module.APPS, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.UPGRADE, model.getAppDetail().package_name, null);
                                    // A careful upgrade needs the old app removed first: either
                                    // the user is asked, or the app is uninstalled silently before
                                    // the download starts.
                                    if(model.getExtra(R.id.careful_upgrade) != null && (boolean) model.getExtra(R.id.careful_upgrade))
                                    {
                                        if ( Config.isUpgradeNeedUninstallNotify() )
                                        {
                                            showNeedUninstallDialog();
                                            // Returning here skips startDownloadAndInstall and
                                            // onStartDownload. The dialog's confirm button starts
                                            // the download later but does not call
                                            // onStartDownload.
                                            return true;
                                        }
                                        else
                                        {
                                            AppManager.getInstance().uninstall(StatefulButtonPresenter.this.packageName, true);
                                        }
                                    }
                                }
                                else
                                    setLogging(v, Logger.Module.APPS, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.RESUME, model.getAppDetail().package_name, null);
                                startDownloadAndInstall();
                                onStartDownload(v.getContext());
                                break;
                            }
                            handled = true;
                        }
                    }
                }
                return handled;
            }
        });
    }

    @Override
    public void unbind()
    {
        // Unregistering uses packageName, so it has to happen before the field is cleared below.
        super.unbind();
        ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).unregister(packageName, this);
        ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus")).unregister(this);
        model = null;
        packageName = null;
        progress = 0.0f;
        progressPaint = null;
        backgroundPaint = null;
        progressBitmap = null;
        paint = null;
    }

    /**
     * Delivered by the EventBus; once download info has loaded, the task state is queried again
     * and the button refreshed.
     */
    public void onEvent(DownloadEvent event)
    {
        if ( event.type == DownloadEvent.Type.DOWNLOAD_INFO_LOADED)
        {
            initButtonText();
        }
    }
    @Override
    public void onEvent(final InstallTaskInfo event)
    {
        // Button updates must run on the main thread, so events from other threads are posted to
        // the main looper.
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            doOnEvent(event);
        }
        else
        {
            // The package is captured at post time. The runnable drops the event if the presenter
            // was unbound (model is null) or rebound to another package before it runs.
            final String postedPackageName = packageName;
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (model != null && TextUtils.equals(postedPackageName, packageName))
                    {
                        doOnEvent(event);
                    }
                }
            });
        }
    }

    private void doOnEvent(final InstallTaskInfo event)
    {
        if (event == null)
        {
            return;
        }
        buttonState = event.getEventType();
        // A cancel for an app that is installed and has no pending upgrade is shown as INSTALLED
        // rather than as a cancelled download.
        if (buttonState == InstallTaskInfo.EventType.DOWNLOAD_CANCELED)
        {
            if (((AppManager) CommonDataContext.getInstance().getServiceManager("app")).isInstalled(packageName)
                    && UpgradeUtils.getUpgradeInfo(packageName) == null)
            {
                buttonState = InstallTaskInfo.EventType.INSTALLED;
            }
        }
        // setButtonText runs first because it sets a background resource. For in-progress states
        // the switch below then replaces that resource with the progress bitmap drawable.
        setButtonText();
        switch (buttonState)
        {
        case DOWNLOADING:
        case DOWNLOAD_PAUSED:
        case UNZIPPING:
        case DOWNLOAD_PENDING:
            // Event progress is a percentage, e.g. 45 becomes 0.45.
            setProgress(event.getProgress() / 100.0f);
            break;
        case DOWNLOAD_CANCELED:
            progressBitmap = null;
            break;
        // The hide setting is applied only when an INSTALLED event arrives, so changing it later
        // has no effect until the next such event.
        case INSTALLED:
            if (isHideAfterInstall())
            {
                button.setVisibility(View.GONE);
            }
            else
            {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps buttonState to a background resource, label, text color list and enabled flag. States
     * that don't set a value keep the defaults below: white background, selector text, enabled.
     */
    private void setButtonText()
    {
        int background = R.color.white_no_transparency;
        int text = R.color.card_button_color_selector;
        String buttonText = "";
        boolean enable = true;


        switch (buttonState)
        {
        case DOWNLOADING:
        case DOWNLOAD_PENDING:
            buttonText = button.getContext().getResources().getString(R.string.pause);
            background = R.drawable.jupiter_button_bg_installed;
            text = R.color.grey_20;
            break;
        case DOWNLOAD_PAUSED:
            buttonText = button.getContext().getResources().getString(R.string.action_continue);
            background = R.drawable.jupiter_button_bg_installed;
            text = R.color.grey_20;
            break;
        case UNZIPPING:
            buttonText = button.getResources().getString(R.string.unzipping);
            text = R.color.card_button_color_selector;
            enable = false;
            break;
        // These states clear the progress drawing and then fall through to the INSTALLING branch
        // to pick the label.
        case INIT:
        case INSTALL_ERROR:
        case DOWNLOAD_CANCELED:
        case UNINSTALLED:
        case DOWNLOAD_SUCCESS:
            resetButtonProgress();
        // INSTALLING shares the look of these states but keeps any progress drawing.
        case INSTALLING:
            if (button.isLightStyle())
            {
                text = R.color.green_primary;
                background = R.drawable.jupiter_button_bg_light;
            }
            else
            {
                text = R.color.card_button_color_selector;
                background = R.drawable.jupiter_button_bg;
            }
            // Pending upgrade info decides the label. For example, an installed app with an
            // upgrade whose download was cancelled shows "upgrade".
            if (UpgradeUtils.getUpgradeInfo(packageName) != null)
            {
                buttonText = button.getContext().getResources().getString(R.string.upgrade);
            }
            else
            {
                buttonText = button.getContext().getResources().getString(R.string.install);
            }
            break;
        case DOWNLOAD_FAILED:
            background = R.drawable.jupiter_button_bg_installed;
            text = R.color.grey_20;
            buttonText = button.getContext().getResources().getString(R.string.app_state_download_error);
            break;
        case INSTALLED:
            // An installed app without a launch intent cannot be opened, so the button shows
            // "installed" and is disabled.
            if(AppManager.getInstance().getLaunchIntentForPackage(packageName) == null){
            	buttonText = button.getContext().getResources().getString(R.string.installed);
                background = R.drawable.jupiter_button_bg_installing;
                text = R.color.text_color_white;
                enable = false;
            }else{
            	buttonText = button.getContext().getResources().getString(R.string.open);
                background = R.drawable.jupiter_button_bg_installed;
                text = R.color.grey_20;
            }

            break;
        // INSTALL_START keeps the default text color and is disabled, so clicks are ignored while
        // installing.
        case INSTALL_START:
            buttonText = button.getContext().getResources().getString(R.string.installing);
            background = R.drawable.jupiter_button_bg_installing;
            enable = false;
            break;
        case UPGRADE:
            if (button.isLightStyle())
            {
                text = R.color.green_primary;
                background = R.drawable.jupiter_button_bg_light;
            }
            else
            {
                text = R.color.card_button_color_selector;
                background = R.drawable.jupiter_button_bg;
            }
            buttonText = button.getContext().getResources().getString(R.string.upgrade);
            break;
        case GAME_PACKET_PENDING:
            buttonText = button.getResources().getString(R.string.packet_waiting);
            background = R.drawable.jupiter_button_bg_installed;
            text = R.color.grey_20;
            enable = false;
            break;
        // Any state not listed keeps the white default background and shows the install label.
        default:
            buttonText = button.getContext().getResources().getString(R.string.install);
            text = R.color.card_button_color_selector;
            break;
        }
        // Setting a resource here replaces any progress BitmapDrawable that setProgress set
        // earlier.
        button.setBackgroundResource(background);
        button.setText(buttonText);
        button.setTextColor(button.getContext().getResources().getColorStateList(text));
        button.setEnabled(enable);
    }

    private void initButtonText()
    {
        // The task query needs app detail with a non-null first apk entry. Otherwise nothing is
        // queried and the button is left as it is.
        if (model.getAppDetail() == null || CollectionUtils.isEmpty(model.getAppDetail().apk) || model.getAppDetail().apk.get(0) == null)
        {
            return;
        }
        InstallTaskInfo taskInfo = ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).getInstallTaskInfo(model);
        // Routed through onEvent so that the same thread handling applies; when called from bind
        // on the main thread it runs directly.
        onEvent(taskInfo);
    }

    /**
     * Packet games go through the packet installer, whose failure text is shown as a toast; all
     * other apps use the plain download-and-install call.
     */
    private void startDownloadAndInstall()
    {
        if (GamePacketUtils.isPacketGame(model.getAppDetail()))
        {
            ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).downloadAndInstallPacketGame(button.getContext(), model,
                    new GamePacketInstaller.PacketSelectCallback()
                    {
                        @Override
                        public void onSuccess(ExtensionPack pack, DownloadUrl downloadUrl)
                        {
                        }

                        @Override
                        public void onFailed(String info)
                        {
                            // A pack that can't be had is told to the user.
                            Toast.makeText(button.getContext(), info, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else
        {
            ((AppTaskManager) CommonDataContext.getInstance().getServiceManager("app_task")).downloadAndInstall(model);
        }
    }

    /**
     * Hook called right after startDownloadAndInstall on the click path, but not after the
     * uninstall dialog's confirm.
     */
    protected void onStartDownload(Context context)
    {
        /* subClass will override this. */
    }

    /**
     * Does nothing when drawDrawProgress is off. The value is stored before the size check, so a
     * deferred redraw uses the latest progress.
     */
    public void setProgress(float progress)
    {
        if (!isDrawProgress())
        {
            return;
        }
        float last = this.progress;
        this.progress = progress;
        // Zero cancels any pending deferred redraw and draws nothing; the button keeps whatever
        // background it already has.
        if (progress == 0.0f)
        {
            button.removeCallbacks(progressRunnable);
            return;
        }
        int width = button.getWidth();
        int height = button.getHeight();
        // Before layout the width and height are 0, so drawing is retried after a post, using the
        // stored progress.
        if (width > 0 && height > 0)
        {
            // The previous value is passed as last, so a drop in progress rebuilds the bitmap in
            // createProgressBitmap.
            Bitmap bitmap = createProgressBitmap(width, height, progress, last);
            BitmapDrawable backGround = new BitmapDrawable(button.getContext().getResources(), bitmap);
            ViewUtils.setBackground(button, backGround);
        }
        else
        {
            button.post(progressRunnable);
        }
    }

    /**
     * A single instance is kept so that removeCallbacks can cancel it. It redraws with the
     * progress field, so the latest value wins.
     */
    private Runnable progressRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            setProgress(progress);
        }
    };

    /**
     * Create Bitmap for progress;
     */
    private Bitmap createProgressBitmap(int width, int height, float current, float last)
    {
        /* create new background if progress drop down */
        if (current < last || current == 0f || progressBitmap == null)
        {
            // Progress that dropped, a zero value, or no bitmap at all all lead to repainting the
            // background over the old fill. The flag then marks that one more rebuild is due.
            progressBitmap = createInProgressBackground(width, height);
            needNeedDraw = true;
        }
        else if (width * current > corner * 2 && needNeedDraw)
        {

            // The rebuild happens once the fill is wider than two corner radii. For example, width
            // 200 px and corner 8 px means progress above 0.08. That rebuild makes a fresh bitmap
            // and clears the flag.
            progressBitmap = createInProgressBackground(width, height);
            needNeedDraw = false;
        }
        // Each step draws onto the same bitmap over earlier fills. Progress only grows between
        // rebuilds, so the new rectangle covers the old one.
        Canvas canvas = new Canvas(progressBitmap);
        /* progressPaint is init */
        if (progressPaint == null)
        {
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(highLightColor);
        }
        // The filled width is width times the fraction, e.g. 200 px × 0.45 = 90 px.
        RectF progressRectF = new RectF(0, 0, width * current, height);
        canvas.drawRoundRect(progressRectF, corner, corner, progressPaint);
        return progressBitmap;
    }

    /**
     * When in progress stage, reuse the "not_install" status drawable, if
     * bitmap is not null, reuse it
     */
    private Bitmap createInProgressBackground(int width, int height)
    {
        // A new bitmap is made only when none exists or the flag is set, and the old one is
        // recycled first. Otherwise the background is painted over the existing bitmap, erasing
        // the earlier fill.
        if (progressBitmap == null || needNeedDraw)
        {
            if (progressBitmap != null)
                progressBitmap.recycle();
            progressBitmap = ImageUtil.creatBitmapSafty(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(progressBitmap);
        // The paint is built once, with the height from its first call; later calls reuse that
        // gradient even if the button height has changed.
        if (backgroundPaint == null)
        {
            /* init background back with gredients */
            Shader linearGradientShader = new LinearGradient(0, 0, 0, height, Color.parseColor(BACKGROUND_BEGIN_COLOR), Color.parseColor(BACKGROUND_END_COLOR), Shader.TileMode.CLAMP);
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.parseColor(BACKGROUND_BEGIN_COLOR));
            backgroundPaint.setShader(linearGradientShader);
            backgroundPaint.setAntiAlias(true);
        }
        RectF backGroundRectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(backGroundRectF, corner, corner, backgroundPaint);
        return progressBitmap;
    }

    /**
     * reset butttonProgress, release variable
     */
    private void resetButtonProgress()
    {
        if (progressBitmap != null)
        {
            progressBitmap.recycle();
            progressBitmap = null;
        }
        // The fill paint is rebuilt with highLightColor on the next draw.
        progressPaint = null;
        progress = 0.0f;
        // Clears any pending deferred redraw, but only while drawing progress is enabled.
        setProgress(0.0f);
    }

    public void setHideAfterInstall(boolean hide)
    {
        hideAfterInstall = hide;
    }

    public boolean isHideAfterInstall()
    {
        return hideAfterInstall;
    }

    public boolean isDrawProgress()
    {
        return drawProgress;
    }

    /**
     * When false, setProgress returns at once, so during downloads the button keeps the background
     * set by setButtonText.
     */
    public void setDrawProgress(boolean drawProgress)
    {
        this.drawProgress = drawProgress;
    }
    
    /**
     * Cancel only dismisses the dialog. Confirm uninstalls the current package and then starts the
     * download, as the silent careful-upgrade path does.
     */
    private void showNeedUninstallDialog()
    {
        Context context = button.getContext();
        final PhoenixAlertDialog.Builder builder = new PhoenixAlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.upgrade_need_uninstall_notify_title));
        View checkboxView = LayoutInflater.from(context).inflate(R.layout.dialog_checkbox, null);
        TextView textContent = (TextView) checkboxView.findViewById(R.id.openAppTips);
        final CheckBox noTipCheckBoxs = (CheckBox) checkboxView.findViewById(R.id.openAppCheck);
        TextView  checkboxTextView = (TextView) checkboxView.findViewById(R.id.checkboxText);
        textContent.setText(R.string.upgrade_need_uninstall_notify_message);
        checkboxTextView.setText(R.string.dialog_checkbox_no_tip);

        builder.setView(checkboxView);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int button)
            {   
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int button)
            {
                // When the box is checked, the notice is turned off, so later careful upgrades
                // uninstall without asking.
                if(noTipCheckBoxs.isChecked())
                {
                    Config.setUpgradeNeedUninstallNotify(false);
                }
                AppManager.getInstance().uninstall(StatefulButtonPresenter.this.packageName, true);
                startDownloadAndInstall();
            }
        });
        builder.create().show();
    }
}
