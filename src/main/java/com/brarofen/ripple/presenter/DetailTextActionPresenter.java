/*
 * Replaces the text selection menu of the bound TextView with a single share menu. When the share
 * item is picked, the selected range, or the whole text if the view has no focus, is handed to the
 * navigation service together with the model's parent. Returning true consumes the action; every
 * other path returns false so the framework handles it.
 */
package com.brarofen.ripple.presenter;

import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class DetailTextActionPresenter extends BasePresenter {

  @Override
  protected void bind(final Model model) {
    final TextView textView = (TextView) view();

    textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing changes between invocations, so the menu is always shown as inflated.
        return true;
      }

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        if (menuInflater != null) {
          // The share menu is added to the menu the system passes in, so it shows beside any
          // default items in that menu.
          menuInflater.inflate(R.menu.rip_share, menu);
          return true;
        }
        // Returning false here cancels the action mode, so no selection menu appears at all.
        return false;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item != null) {
          switch (item.getItemId()) {
            case R.id.share:
              // Empty text falls through to return false, so no share is started.
              if (!TextUtils.isEmpty(textView.getText())) {
                int min = 0;
                int max = textView.getText().length();
                // The selection offsets are only read when the view has focus; otherwise min and
                // max stay 0 and length, which shares the whole text.
                if (textView.isFocused()) {
                  final int selStart = textView.getSelectionStart();
                  final int selEnd = textView.getSelectionEnd();

                  // Selection start can come after end when dragged backwards, and no selection
                  // gives -1. For example start 12 and end 5 give subSequence(5, 12), while -1 and
                  // -1 give an empty range.
                  min = Math.max(0, Math.min(selStart, selEnd));
                  max = Math.max(0, Math.max(selStart, selEnd));
                }
                CharSequence selectedText = textView.getText().subSequence(min, max);
                NavigationManager navigationManager = (NavigationManager) CommonDataContext
                    .getInstance().getServiceManager("navigation");
                navigationManager.navigateToShareItem(context(), null, model().getParent(),
                    selectedText.toString());
                return true;
              }
              break;
          }
        }
        return false;
      }

    });
  }

}
