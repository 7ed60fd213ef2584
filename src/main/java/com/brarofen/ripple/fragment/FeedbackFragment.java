/*
 * Collects a feedback comment and sends it as a support ticket. The "extra_hint" argument can
 * replace the default hint, and the "type" argument picks the ticket's source. The footer opens
 * the feedback screen through the navigation service, while submit checks the comment, sends the
 * ticket and finishes the activity.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.feedback.ZendeskHelper;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.fragment.BaseFragment;

import com.brarofen.ripple_framework.util.ViewUtils;

public class FeedbackFragment extends BaseFragment {

  /**
   * What the feedback is about.
   */
  public enum Type {
    /**
     * feedbackSource compares these names with the "type" argument, so renaming a constant changes
     * which argument strings match.
     */
    GENERAL, APP, SEARCH, NPS
  }

  private TextView footView;
  private EditText commentEdit;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return ViewUtils.inflate(container, R.layout.rip_fragment_feedback);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    footView = (TextView) view.findViewById(R.id.feedback_foot_view);
    commentEdit = (EditText) view.findViewById(R.id.feedback_comment);
    // The custom hint is used only when the arguments exist and hold a non-null "extra_hint".
    if (getArguments() != null && getArguments().getString("extra_hint") != null)
      commentEdit.setHint(getArguments().getString("extra_hint"));
    else
      commentEdit.setHint(R.string.feedback_hint);
    // The footer string is parsed as HTML, so it can carry markup.
    footView.setText(Html.fromHtml(view.getContext().getString(R.string.feedback_foot_content)));
    // The footer opens the messenger, to talk with the team.
    footView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
            .navigateToFeedback(getActivity(), 0, null, null);
      }
    });
    // The comment goes as a ticket; an empty one is not sent.
    view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Trimming makes a whitespace-only comment count as empty: "   " becomes "" and is
        // rejected.
        String comment = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
          // The hint text is reused as the warning.
          Toast.makeText(getActivity(), R.string.feedback_hint, Toast.LENGTH_SHORT).show();
          return;
        }
        // The ticket carries the trimmed comment and the source chosen from the page's type.
        RippleApplication.getInstance().getZendeskHelper().sendTicket(getActivity(),
            feedbackSource(), comment, getString(R.string.feedback), null, null);
        // The activity closes right after the send call returns.
        getActivity().finish();
      }
    });
  }

  /** The ticket's source: the one of the type the page was opened with, general without one. */
  private String feedbackSource() {
    // Null arguments or a missing "type" give null, which matches nothing and falls through to
    // general. Matching is case-sensitive: "SEARCH" gives the search source, but "search" gives
    // general.
    String type = getArguments() == null ? null : getArguments().getString("type");
    if (Type.APP.name().equals(type)) return ZendeskHelper.FEEDBACK_SOURCE_APP;
    if (Type.SEARCH.name().equals(type)) return ZendeskHelper.FEEDBACK_SOURCE_SEARCH;
    if (Type.NPS.name().equals(type)) return ZendeskHelper.FEEDBACK_SOURCE_NPS;
    return ZendeskHelper.FEEDBACK_SOURCE_GENERAL;
  }

  @Override
  protected boolean initializePageUri(View root) {
    // Returning true tells the base class this page tags the root view with its page URI.
    CommonDataContext.getInstance().getLogger().bindToPage(root, "ripple://feedback");
    return true;
  }
}
