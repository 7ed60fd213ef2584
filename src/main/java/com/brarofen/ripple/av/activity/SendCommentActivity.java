package com.brarofen.ripple.av.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brarofen.R;
import com.brarofen.ripple.activity.swipe_back.SwipeBackActivity;
import com.brarofen.ripple.av.controller.AppCommenter;

import java.io.Serializable;

/**
 * The comment screen NewAppDetailActivity starts for request 200: the user writes about the app
 * of the extras "KEY_PACKAGE_NAME" and "KEY_VERSION_CODE" and says whether they enjoy it; "send"
 * hands the comment back (extra "KEY_MOCK_COMMENT", with the "KEY_OLD_COMMENT" it was given), and
 * the detail screen sends it.
 */
public class SendCommentActivity extends SwipeBackActivity {

  /**
   * What the user wrote about an app: the text, whether they enjoy it (an AppCommenter.Enjoy
   * name), and the app's package and version.
   */
  public static class MockComment implements Serializable {
    public String comment;
    public String enjoy;
    public String packageName;
    public long versionCode;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rip_send_comment);
    final EditText input = (EditText) findViewById(R.id.comment_input);
    final RadioGroup enjoy = (RadioGroup) findViewById(R.id.comment_enjoy);
    findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MockComment comment = new MockComment();
        comment.comment = input.getText().toString();
        int checked = enjoy.getCheckedRadioButtonId();
        comment.enjoy = (checked == R.id.comment_enjoy_yes ? AppCommenter.Enjoy.YES
            : checked == R.id.comment_enjoy_no ? AppCommenter.Enjoy.NO
            : AppCommenter.Enjoy.UNKNOWN).name();
        comment.packageName = getIntent().getStringExtra("KEY_PACKAGE_NAME");
        comment.versionCode = getIntent().getLongExtra("KEY_VERSION_CODE", 0);
        Intent result = new Intent().putExtra("KEY_MOCK_COMMENT", comment);
        result.putExtra("KEY_OLD_COMMENT", getIntent().getSerializableExtra("KEY_OLD_COMMENT"));
        setResult(RESULT_OK, result);
        finish();
      }
    });
  }
}
