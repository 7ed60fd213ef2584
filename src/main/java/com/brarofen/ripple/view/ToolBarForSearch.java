/*
 * Builds a search bar from a layout: a text input, a submit icon, a clear button and a back
 * button, and sends non-empty keywords to the navigation service's search result screen.
 * onFinishInflate inflates the toolbar, wires its listeners and applies the color theme. Both the
 * Enter or Search key and the submit icon funnel into search. That method skips a keyword equal to
 * the last one sent, so repeated presses do not open the same results twice. The clear button
 * shows only while the input holds text.
 */
package com.brarofen.ripple.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarofen.R;
import com.brarofen.base.utils.KeyboardUtils;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.TypefaceManager;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.theme.ColorThemeUtil;
import com.brarofen.ripple_framework.theme.Themable;
import com.brarofen.ripple_framework.util.ViewUtils;

public class ToolBarForSearch extends RelativeLayout implements Themable {

  private EditText searchInput;
  private ImageView submit;
  private ImageView backButton;
  private ImageView closeButton;

  /**
   * Last keyword passed to navigation; used by search to drop an immediate repeat of the same
   * query.
   */
  private String lastKeyword = "";

  /**
   * Passed through unchanged to navigateToSearchResult; call setSearchType before the user
   * searches for it to take effect.
   */
  private int searchType = 0;

  public ToolBarForSearch(Context context) {
    super(context);
  }

  public ToolBarForSearch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ToolBarForSearch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The toolbar is added only after inflation finishes, so applyTheme can find the divider and
   * search bar views through findViewById.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    addView(inflateToolbar());
    applyTheme();
  }


  public void setSearchType(int type){
    this.searchType = type;
  }

  protected View inflateToolbar() {
    View searchToolbar = ViewUtils.inflate(this, R.layout.rip_toolbar_menu_search);

    initSearchToolBar(searchToolbar);
    applyTheme();
    return searchToolbar;
  }

  private void initSearchToolBar(final View searchToolbar) {
    submit = (ImageView) searchToolbar.findViewById(R.id.search_submit);
    searchInput = (EditText) searchToolbar.findViewById(R.id.search_input);
    closeButton = (ImageView) searchToolbar.findViewById(R.id.close_btn);
    // Clearing the text fires afterTextChanged, which then hides this button again.
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        searchInput.setText("");
      }
    });
    backButton = (ImageView) searchToolbar.findViewById(R.id.back);
    // Assumes the view's context is an Activity; the cast fails otherwise.
    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((Activity)v.getContext()).finish();
      }
    });
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Keeps the clear button in step with every edit, typed or programmatic.
      @Override
      public void afterTextChanged(Editable editable) {
        showOrHideCloseButton();
      }
    });
    // Sets the initial visibility before any text change happens.
    showOrHideCloseButton();
    searchInput.setTypeface(
        ((TypefaceManager) CommonDataContext.getInstance().getServiceManager(
            "type_face")).getTypeface(TypefaceManager.FONT.NORMAL));
    searchInput.setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key release triggers a search, so one press searches once rather than on both
        // down and up. Other keys and actions return false and pass on to the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
              search(searchInput.getText().toString());
              return true;
            default:
              return false;
          }
        }
        return false;
      }
    });
    // Logs the keywords even when search ignores them as empty or repeated.
    submit.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        String keywords = searchInput.getText().toString();
        search(keywords);
        setLogging(view, Logger.Module.SEARCH, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.SEARCH,
            keywords, null);
        return true;
      }
    });
  }

  /**
   * Empty input is ignored. A keyword equal to the previous one is also ignored, so tapping submit
   * twice on "cats" navigates once; typing "dogs" then navigates again. The keyboard is hidden
   * before navigating.
   */
  private void search(String keyword) {
    if (TextUtils.isEmpty(keyword)) {
      return;
    }
    if (lastKeyword.equals(keyword)) {
      return;
    }
    lastKeyword = keyword;
    KeyboardUtils.hideSoftInput(searchInput);

    ((NavigationManager) CommonDataContext.getInstance().
        getServiceManager("navigation")).
        navigateToSearchResult(getContext(), keyword, null, null, searchType);
  }

  private void showOrHideCloseButton() {
    closeButton.setVisibility(TextUtils.isEmpty(searchInput.getText()) ? View.GONE : View.VISIBLE);
  }

  /**
   * Needs searchInput already set by initSearchToolBar; calling it earlier dereferences null.
   */
  @Override
  public void applyTheme() {
    ColorThemeUtil.setBackground(findViewById(R.id.divider), R.color.divider);
    ColorThemeUtil.setBackground(findViewById(R.id.search_bar), R.color.bg_white);
    searchInput.setHintTextColor(getResources().getColor(
        ColorThemeUtil.getTextResourceId(R.color.text_color_hint)));
  }
}
