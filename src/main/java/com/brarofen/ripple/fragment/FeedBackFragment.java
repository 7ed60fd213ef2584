package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple_framework.fragment.BaseFragment;

import common.FeedbackFootClickListener;
import common.FeedbackSubmitClickListener;
import common.FrameworkManager;
import com.brarofen.ripple_framework.util.ViewUtils;

public class FeedBackFragment extends BaseFragment {
  private TextView footView;
  private EditText commentEdit;

  // Accessor used by the submit click listener.
  public static EditText getCommentEdit(FeedBackFragment fragment) {
    return fragment.commentEdit;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return ViewUtils.inflate(container, R.layout.rip_fragment_feedback);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    footView = (TextView) view.findViewById(R.id.feedback_foot_view);
    commentEdit = (EditText) view.findViewById(R.id.feedback_comment);
    // A caller-supplied "extra_hint" replaces the default hint; a missing or null hint falls back
    // to the string resource.
    if (getArguments() != null && getArguments().getString("extra_hint") != null)
      commentEdit.setHint(getArguments().getString("extra_hint"));
    else
      commentEdit.setHint(R.string.feedback_hint);
    // The footer text resource is parsed as HTML, so markup in it is rendered instead of shown as
    // raw text.
    footView.setText(Html.fromHtml(view.getContext().getString(R.string.feedback_foot_content)));
    footView.setOnClickListener(new FeedbackFootClickListener(this));
    view.findViewById(R.id.submit).setOnClickListener(new FeedbackSubmitClickListener(this));
  }

  @Override
  protected boolean openFeedbackPage(View root) {
    // Returning true tells the base class this page handles the feedback entry and tags the root
    // view with its page URI.
    FrameworkManager.getInstance().getLogManager().setPageUri(root, "ripple://feedback");
    return true;
  }
}
