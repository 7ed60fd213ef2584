/*
 * Fills a panel of app safety indicators from a model: a safety line, an ads line, a play line and
 * an expandable list of security rows. setup stores the view, the model and the view's context,
 * then runs the binders in a fixed order. Each binder reads strings or counts from the model and
 * picks icons, colors and text for them. updateVisibility runs last and shows or hides the whole
 * panel. The rows come from createStatusView for fixed statuses and from createSecurityInfoView
 * for provider results, both built on the nested SecurityInfoView, which inflates one row layout
 * and offers setters for its parts.
 */
package com.brarofen.ripple.av.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.entities.app.SecurityInfo;
import com.brarofen.mvc.BaseController;
import com.brarofen.mvc.BaseModel;
import com.brarofen.mvc.BaseView;
import com.brarofen.ripple.av.view.ExpandablePanel;

import java.util.List;

import common.AppSavePanelModel;
import common.AppSavePanelView;

public class AppSavePanelController implements BaseController {

  private AppSavePanelModel panelModel;
  private AppSavePanelView panelView;
  /**
   * Taken from the panel's root view in setup and used by every binder to resolve colors and
   * strings, so setup must run before any bind method.
   */
  private Context context;

  @Override
  public void bind(BaseView view, BaseModel model) {
    // Casts to the concrete panel types, so passing any other view or model throws
    // ClassCastException.
    setup((AppSavePanelView) view, (AppSavePanelModel) model);
  }

  public void setup(AppSavePanelView panelView, AppSavePanelModel panelModel) {
    this.panelView = panelView;
    this.panelModel = panelModel;
    // The context is read before the binders run because they all resolve resources through it.
    this.context = panelView.getView().getContext();
    bindSafeStatus();
    bindAdsStatus();
    bindPlayStatus();
    bindSecurityInfos();
    // Runs after the binders and reads the model again rather than the views, so its result
    // depends only on the model.
    updateVisibility();
  }

  /**
   * Each constant's string equals its name, so getStatus() and name() give the same text and
   * valueOf(getStatus()) returns the same constant.
   */
  public static enum SafeStatus {
    SAFE("SAFE"),
    MAYSAFE("MAYSAFE"),
    UNKNOWN("UNKNOWN"),
    DANGER("DANGER");

    private final String status;

    private SafeStatus(String s) {
      status = s;
    }

    public String getStatus() {
      return status;
    }
  }


  /**
   * As with SafeStatus, each type string equals its constant name, and the model's ads string is
   * matched against these names.
   */
  public static enum AdsType {
    NONE("NONE"),
    EMBEDED("EMBEDED"),
    POP("POP"),
    BOTH("BOTH");

    private final String type;

    private AdsType(String s) {
      type = s;
    }

    public String getType() {
      return type;
    }

  }

  private void bindSafeStatus() {
    ImageView iconView = panelView.getSafeIconView();
    TextView textView = panelView.getSafeTextView();
    String safeStatus = panelModel.getSafeStatus();
    // A null or empty status hides the icon and returns, leaving the text view as it was.
    if (TextUtils.isEmpty(safeStatus)) {
      iconView.setVisibility(View.GONE);
      return;
    }

    // valueOf matches the model string exactly, including case, against the four constant names.
    switch (SafeStatus.valueOf(safeStatus)) {
      case MAYSAFE:
        iconView.setImageResource(R.drawable.aa_app_detail_warn_little);
        textView.setTextColor(context.getResources().getColor(R.color.app_detail_warn));
        textView.setText(R.string.app_detail_suspicious);
        break;

      case SAFE:
        iconView.setImageResource(R.drawable.aa_app_detail_safe);
        textView.setText(R.string.app_detail_safe);
        break;

      case DANGER:
        iconView.setImageResource(R.drawable.aa_app_detail_warn_strong);
        textView.setTextColor(context.getResources().getColor(R.color.app_detail_danger));
        textView.setText(R.string.app_detail_danger);
        break;

      case UNKNOWN:
        iconView.setImageResource(R.drawable.aa_app_detail_unknown);
        textView.setTextColor(context.getResources().getColor(R.color.app_detail_unknown));
        textView.setText(R.string.app_detail_unknown);
        break;
    }
  }

  private void bindAdsStatus() {
    String adsType = panelModel.getAdsType();
    ImageView iconView = panelView.getAdsIconView();
    TextView textView = panelView.getAdsTextView();
    if (TextUtils.isEmpty(adsType)) {
      iconView.setVisibility(View.GONE);
      return;
    }

    AdsType type;
    // An unrecognised non-empty string, such as a lower-case "pop", logs the exception and returns
    // with both views unchanged.
    try {
      type = AdsType.valueOf(adsType);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return;
    }

    switch (type) {
      case EMBEDED:
        iconView.setImageResource(R.drawable.aa_app_detail_warn_little);
        textView.setText(R.string.app_detail_ads_embeded);
        break;

      // POP and BOTH share the strong-warning icon, the notification text and the danger color.
      case POP:
      case BOTH:
        iconView.setImageResource(R.drawable.aa_app_detail_warn_strong);
        textView.setText(R.string.app_detail_ads_notification);
        textView.setTextColor(context.getResources().getColor(R.color.app_detail_danger));
        break;

      case NONE:
        iconView.setImageResource(R.drawable.aa_app_detail_safe);
        textView.setText(R.string.app_detail_ads_safe);
        textView.setTextColor(context.getResources().getColor(R.color.safe_color_normal));
        break;
    }
  }

  private void bindPlayStatus() {
    int playCount = panelModel.getPlayCount();
    ImageView iconView = panelView.getPlayIconView();
    TextView textView = panelView.getPlayTextView();

    // Either play view may be null for this panel, and then the play line is skipped entirely.
    if (iconView == null || textView == null) {
      return;
    }

    textView.setText(context.getString(R.string.app_detail_play));
    // Only counts above one are treated as good: a count of 2 gets the safe icon and color, while
    // 0 or 1 gets the unknown ones.
    if (playCount > 1) {
      textView.setTextColor(context.getResources().getColor(R.color.safe_color_normal));
      iconView.setImageResource(R.drawable.aa_app_detail_safe);
    } else {
      textView.setTextColor(context.getResources().getColor(R.color.app_detail_unknown));
      iconView.setImageResource(R.drawable.aa_app_detail_unknown);
    }
  }

  private void bindSecurityInfos() {
    String adsType = panelModel.getAdsType();
    int playCount = panelModel.getPlayCount();
    // A scan result of exactly 1 adds the good-scan row, and any other value adds nothing.
    int scanedCount = panelModel.getScanResult();
    panelModel.getRatingCount();
    panelModel.getDownloadCount();
    List<SecurityInfo> infos = panelModel.getSecurityInfos();

    // The panel's root view must be an ExpandablePanel, since rows are added to it directly.
    ExpandablePanel view = (ExpandablePanel) panelView.getView();
    view.clear();

    if (scanedCount == 1) {
      // The good-scan row is added ahead of every other row.
      view.addItem(createStatusView(SECIRITYINFO_SCANED_GOOD));
    }

    // Provider rows come next, in list order; rows from unknown providers are dropped because
    // createSecurityInfoView returns null for them.
    if (infos != null) {
      for (SecurityInfo si : infos) {
        View v = createSecurityInfoView(si);
        if (v != null) {
          view.addItem(v);
        }
      }
    }

    // Ads rows follow the provider rows. NONE has no case and adds no row, and an unrecognised
    // string is logged and skipped without touching the rows already added.
    if (TextUtils.isEmpty(adsType) == false) {
      try {
        switch (AdsType.valueOf(adsType)) {
          case EMBEDED:
            // The literal 1 selects SECIRITYINFO_EMBEDED in createStatusView, and the 2 below
            // selects SECIRITYINFO_NOTIFICATION.
            View v = createStatusView(1);
            if (v != null) {
              view.addItem(v);
            }
            break;

          case POP:
          case BOTH:
            v = createStatusView(2);
            if (v != null) {
              view.addItem(v);
            }
            break;
        }
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }

    // The play row comes last and is added only for counts 1 and 3, through the literal 3 that
    // selects SECIRITYINFO_PLAY, so a count of 2 adds none. For example, scan result 1, two
    // recognised providers, ads "POP" and play count 3 give five rows: good-scan, both providers,
    // notification, then play.
    if (playCount == 1 || playCount == 3) {
      View v = createStatusView(3);
      if (v != null) {
        view.addItem(v);
      }
    }
  }

  /**
   * These are the row kinds that createStatusView understands; bindSecurityInfos passes the first
   * three as the literals 1 to 3.
   */
  private static final int SECIRITYINFO_EMBEDED = 1;
  private static final int SECIRITYINFO_NOTIFICATION = 2;
  private static final int SECIRITYINFO_PLAY = 3;
  private static final int SECIRITYINFO_SCANED_GOOD = 4;

  /**
   * Builds a new row on each call. The embedded, notification and play kinds set a colored
   * description and a visible tip, while the good-scan kind sets only a description in its default
   * color.
   */
  private View createStatusView(int type) {
    SecurityInfoView infoView = new SecurityInfoView(context);
    switch (type) {
      case SECIRITYINFO_EMBEDED:
        infoView.setIcon(R.drawable.aa_app_detail_warn_little);
        infoView.setDescriptionWithColor(
            context.getString(R.string.app_detail_embeded_scan_text),
            context.getResources().getColor(R.color.app_detail_warn));
        infoView.setTipWithColor(context.getString(R.string.app_detail_has_embeded_ads_text),
            context.getResources().getColor(R.color.app_detail_unknown));
        break;

      case SECIRITYINFO_NOTIFICATION:
        infoView.setIcon(R.drawable.aa_app_detail_warn_strong);
        infoView.setDescriptionWithColor(
            context.getString(R.string.app_detail_ads_notification),
            context.getResources().getColor(R.color.app_detail_danger));
        infoView.setTipWithColor(
            context.getString(R.string.app_detail_has_notification_ads_text),
            context.getResources().getColor(R.color.app_detail_unknown));
        break;

      case SECIRITYINFO_SCANED_GOOD:
        infoView.setIcon(R.drawable.aa_app_detail_good);
        infoView.setDescription(context.getString(R.string.app_detail_good_scan_text));
        break;

      case SECIRITYINFO_PLAY:
        infoView.setIcon(R.drawable.aa_app_detail_safe);
        infoView.setDescriptionWithColor(context.getString(R.string.app_detail_play_scan_text),
            context.getResources().getColor(R.color.safe_color_normal));
        infoView.setTipWithColor(context.getString(R.string.app_detail_play_text),
            context.getResources().getColor(R.color.app_detail_unknown));
        break;
    }

    return infoView.getView();
  }

  /**
   * Returns null for a provider outside the four recognised strings, and callers treat that as no
   * row. The provider and status must be non-null because equals is called on them.
   */
  private View createSecurityInfoView(SecurityInfo info) {
    SecurityInfoView securityInfoView = new SecurityInfoView(context);

    boolean vaild = false;

    String provider = info.getProvider();

    if (provider.equals("360")) {
      vaild = true;
      securityInfoView.setIcon(R.drawable.safe360);
      securityInfoView.setDescription(context.getString(R.string.app_detail_scan_360));
    }

    if (provider.equals("kingsoft")) {
      vaild = true;
      securityInfoView.setIcon(R.drawable.kingsoft);
      securityInfoView.setDescription(context.getString(R.string.app_detail_scan_kingsoft));
    }

    if (provider.equals("lbe")) {
      vaild = true;
      securityInfoView.setIcon(R.drawable.lbe);
      securityInfoView.setDescription(context.getString(R.string.app_detail_scan_lbe));
    }

    if (provider.equals("tencent")) {
      vaild = true;
      securityInfoView.setIcon(R.drawable.qq_safe);
      securityInfoView.setDescription(context.getString(R.string.app_detail_scan_qq));
    }

    // An unrecognised row is hidden and dropped, so only recognised providers reach the status
    // logic below.
    if (!vaild) {
      securityInfoView.getView().setVisibility(View.GONE);
      return null;
    }

    // SAFE shows the ok marker and UNKNOWN shows the same marker recolored with unknown text. Any
    // other status shows the failure text as a tip when there is one, and otherwise shows neither
    // marker nor tip.
    if (info.getStatus().equals("SAFE")) {
      securityInfoView.showOkStatus();
    } else if (info.getStatus().equals("UNKNOWN")) {
      securityInfoView.showUnknownStatus();
    } else {
      if (TextUtils.isEmpty(info.getFailedInfo()) == false) {
        securityInfoView.setTip(info.getFailedInfo());
      }
    }

    return securityInfoView.getView();
  }

  /**
   * Wraps one inflated security-info row: each setter changes one child view, and getView returns
   * the root that callers add to the panel.
   */
  static class SecurityInfoView {

    private final View rootView;
    private final ImageView iconView;
    private final TextView scanDescView;
    private final TextView scanOkView;
    private final TextView scanTxtView;
    private final Context context;

    public SecurityInfoView(Context context) {

      this.context = context;
      LayoutInflater inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with a null parent returns the layout's own root, not yet attached, ready for
      // the panel to add.
      rootView = inflater.inflate(R.layout.aa_app_detail_security_info, null);
      iconView = (ImageView) rootView.findViewById(R.id.app_detail_security_icon);
      scanDescView = (TextView) rootView.findViewById(R.id.app_detail_scan_desc);
      scanOkView = (TextView) rootView.findViewById(R.id.app_detail_scan_ok);
      scanTxtView = (TextView) rootView.findViewById(R.id.app_detail_scan_txt);
    }

    public void setIcon(int drawId) {
      iconView.setImageResource(drawId);
    }

    public void setDescription(String description) {
      scanDescView.setText(description);
    }

    public void setDescriptionWithColor(String description, int color) {
      scanDescView.setText(description);
      scanDescView.setTextColor(color);
    }

    public void showOkStatus() {
      scanOkView.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the ok view for the unknown state by replacing its text and color.
     */
    public void showUnknownStatus() {
      scanOkView.setVisibility(View.VISIBLE);
      scanOkView.setTextColor(context.getResources().getColor(R.color.app_detail_unknown));
      scanOkView.setText(R.string.app_detail_unknown);
    }

    /**
     * Both tip setters make the tip visible, and this one also sets its color.
     */
    public void setTipWithColor(String tip, int color) {
      scanTxtView.setVisibility(View.VISIBLE);
      scanTxtView.setText(tip);
      scanTxtView.setTextColor(color);
    }

    public void setTip(String tip) {
      scanTxtView.setVisibility(View.VISIBLE);
      scanTxtView.setText(tip);
    }

    public View getView() {
      return rootView;
    }
  }

  /**
   * This hides the panel when it has no content and shows it otherwise, so a view reused for a
   * later model follows that model.
   */
  private void updateVisibility() {
    if (hasContent() == false) {
      panelView.getView().setVisibility(View.GONE);
    } else {
      panelView.getView().setVisibility(View.VISIBLE);
    }
  }

  // The panel is hidden only when the app is safe, has no ads and a play count above one.
  private boolean hasContent() {
    String safeStatus = panelModel.getSafeStatus();
    String adsType = panelModel.getAdsType();
    int playCount = panelModel.getPlayCount();

    // A missing status or ads type counts as content, so the panel stays visible when either is
    // absent.
    if (safeStatus == null) {
      return true;
    }

    if (adsType == null) {
      return true;
    }

    // For example, SAFE with NONE and a play count of 1 still returns true, because the count is
    // not above one.
    return !(
        safeStatus.equals(SafeStatus.SAFE.name())
        && adsType.equals(AdsType.NONE.name())
        && playCount > 1);
  }
}
