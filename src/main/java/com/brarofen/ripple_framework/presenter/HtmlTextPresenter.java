/*
 * Shows bound text as HTML, passing an empty string to Html.fromHtml when the text is null or
 * empty.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

public class HtmlTextPresenter extends CommonPresenter {
    @Override
    protected void bindText(TextView view, CharSequence text) {
        view.setText(Html.fromHtml(TextUtils.isEmpty(text) ? "" : text.toString()));
    }
}
