/*
 * Opens the verification container inside a caller's activity through AccountHelper.verifyAccount,
 * with the callback passed to that call. setUp seeds one phone account, hands the manager to the
 * fragments and signs in, so the screen has an account to verify. The test asks for a code, reads
 * it from the server's outbox file, first submits a different code and checks the refusal, then
 * submits the real one and checks that the screen finishes and the callback gets the result.
 */
package com.brarofen.account.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.brarofen.account.AccountParams;
import com.brarofen.account.R;
import com.brarofen.account.dto.AccountVerification;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.brarofen.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The verification screen as a caller opens it (AccountHelper.verifyAccount with its own intent
 * and callback): it sends the code to the signed-in account's phone, refuses a wrong code and
 * confirms the one from the stand-in server's outbox, then calls the callback back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountVerificationFragmentContainerTest {

  /** The caller's screen, which holds the verification container. */
  public static class Host extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // commitNow adds the container at once, so its views can be found right after setup.
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, new AccountVerificationFragmentContainer(), "verify")
          .commitNow();
    }
  }

  @Rule public StandInRule server = new StandInRule();

  private WDJAccountManager manager;
  private final List<String> events = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    // The account name is a phone number, so the verification target is a telephone.
    server.write("accounts.properties", "13812345678=password1\n");
    AccountHelper.init(RuntimeEnvironment.getApplication(), AccountParams.Type.SDK);
    manager = new WDJAccountManager("ripple_android", "123", null, null);
    // The fragments read the manager stored here.
    AccountBaseFragment.saveWDJAccountManager(manager);
    // Signing in first gives the screen an account to verify.
    manager.login("13812345678", "password1", null, null, "test");
  }

  @Test
  public void verifiesWithTheCodeFromTheOutboxAfterAWrongOne() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, Host.class).putExtra("account.intent.extra.ACCOUNT_MANAGER_KEY",
        manager.getStorageKey());
    AccountHelper.verifyAccount(app, intent, new AccountHelper.VerifyCallback() {
      @Override
      public void onSuccess(String status, AccountVerification verification) {
        events.add(status + " " + verification.getType() + " " + verification.getTarget());
      }

      @Override
      public void onCancel() {
        events.add("cancel");
      }

      @Override
      public void onPermissionDenied() {
        events.add("denied");
      }
    });
    final Host host = Robolectric.buildActivity(Host.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    final TextView target = (TextView) host.findViewById(R.id.account_verify_confirm_hint);
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // The number is shown masked: 13812345678 keeps its first three and last four digits,
        // giving 138****5678.
        return "138****5678".equals(target.getText().toString());
      }
    });

    // Asks the server to send a code; it lands in the outbox file named after the phone number.
    host.findViewById(R.id.account_verify_repeated).performClick();
    final File outbox = server.file("outbox/13812345678");
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Once the hint switches to the sent-to text, the code has been written to the outbox.
        return target.getText().toString().equals(host.getString(R.string.account_sdk_tel_show,
            "138****5678"));
      }
    });
    String code = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);

    EditText captcha = (EditText) host.findViewById(R.id.account_captcha_edit);
    // Chosen so it always differs from the real code: 111111 if the code is 000000, otherwise
    // 000000.
    captcha.setText(code.equals("000000") ? "111111" : "000000");
    host.findViewById(R.id.account_verify_confirm).performClick();
    final TextView hint = (TextView) host.findViewById(R.id.account_verify_hint);
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return "wrong verification code".equals(hint.getText().toString());
      }
    });
    assertFalse(host.isFinishing());
    // A wrong code keeps the screen open and calls no callback.
    assertTrue(events.isEmpty());

    captcha.setText(code);
    host.findViewById(R.id.account_verify_confirm).performClick();
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return host.isFinishing();
      }
    });
    // The status, the type and the masked target all come from the confirmed verification.
    assertEquals("[confirmed tel 138****5678]", events.toString());
  }

}
