/*
 * Calls the account operations of a WDJAccountManager against the rule's local server, whose
 * accounts file and outbox files the tests read and write. setUp seeds an email and a phone
 * account and adds a listener that records each login, registration, logout and failure. The tests
 * log in, register, reset and change passwords, check and confirm verifications, change profiles
 * and bind a social account. They check the server's error codes, the stored AccountConfig state
 * and, after idling the main looper, the recorded events.
 */
package com.brarofen.account.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.AccountParams;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.AccountError;
import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.dto.Platform;
import com.brarofen.account.dto.SocialBean;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.account.listener.IBindListener;
import com.brarofen.standin.StandInRule;
import com.brarofen.standin.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.brarofen.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs through WDJAccountManager, as the app builds it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WDJAccountManagerTest {

  @Rule public StandInRule server = new StandInRule();

  private WDJAccountManager manager;
  /**
   * Listener calls are posted to the main looper, so tests idle it or wait before reading this
   * list.
   */
  private final List<String> events = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    // Two accounts in name=password form; the phone one is used by the verification tests.
    server.write("accounts.properties", "alice@mail.example=secret123\n13812345678=password1\n");
    AccountHelper.init(RuntimeEnvironment.getApplication(), AccountParams.Type.SDK);
    manager = new WDJAccountManager("ripple_android", "123", null, null);
    manager.addAccountListener(new IAccountListener() {
      @Override
      public void onLoginSuccess(AccountBean accountBean, LoginType loginType) {
        events.add("login " + accountBean.getUsername() + " " + loginType);
      }

      @Override
      public void onRegisterSuccess(AccountBean accountBean) {
        events.add("register " + accountBean.getUsername());
      }

      @Override
      public void onLogoutSuccess(boolean authExpired) {
        events.add("logout " + authExpired);
      }

      @Override
      public void onFailure(WandouResponse wandouResponse) {
        events.add("failure " + wandouResponse.getError());
      }
    });
  }

  @Test
  public void loginRefusesAWrongPasswordThenSignsInAndLogsOut() {
    AccountResponse refused = manager.login("alice@mail.example", "guess1234", null, null, "test");
    // A wrong password returns the server's refusal code and leaves no one signed in.
    assertEquals(StandInServer.REFUSED, refused.getError());
    assertFalse(AccountConfig.isLogin());

    AccountResponse response = manager.login("alice@mail.example", "secret123", null, null, "test");
    assertEquals(AccountError.SUCCESS.getError(), response.getError());
    assertTrue(AccountConfig.isLogin());
    assertEquals("alice@mail.example", AccountConfig.getWDJAccount());
    // The stored uid is the response member's uid in string form.
    assertEquals(String.valueOf(response.getMember().getUid()), AccountConfig.getWDJUid());

    manager.logout();
    assertFalse(AccountConfig.isLogin());
    // Logging out clears the signed-in state but keeps the last email.
    assertEquals("alice@mail.example", AccountConfig.getWDJLastSavedEmail());
    shadowOf(Looper.getMainLooper()).idle();
    // The events appear in call order: the refusal first, then the login, then the logout without
    // expired auth.
    assertEquals("[failure " + StandInServer.REFUSED + ", login alice@mail.example LOGIN, logout false]",
        events.toString());
  }

  @Test
  public void aPasswordLessRegisterSignsInOnceAndActivatesByTheTextedCode() throws Exception {
    AccountResponse response = manager.oneKeyRegister("13900001111", "seccode", "test");
    assertEquals(AccountError.SUCCESS.getError(), response.getError());
    assertTrue(AccountConfig.isLogin());
    assertEquals(StandInServer.USERNAME_EXISTS,
        manager.oneKeyRegister("13900001111", "seccode", "test").getError());
    // The activation code is read from the outbox file named after the phone number.
    String code = new String(Files.readAllBytes(
        server.file("outbox/13900001111").toPath()), StandardCharsets.UTF_8);
    assertEquals(AccountError.SUCCESS.getError(), manager.activeTelephone(code).getError());
  }

  @Test
  public void bindAccountRenamesTheSignedInAccountGivenItsPassword() {
    manager.login("alice@mail.example", "secret123", null, null, "test");
    // Renaming needs the current password; a wrong one is refused.
    assertEquals(StandInServer.REFUSED,
        manager.tryBindAccount("alice@new.example", "newpass123", "wrong1234", "email").getError());
    AccountResponse bound =
        manager.tryBindAccount("alice@new.example", "newpass123", "secret123", "email");
    assertEquals("alice@new.example", bound.getMember().getUsername());
    // The new name and password now sign in.
    assertEquals(AccountError.SUCCESS.getError(),
        manager.login("alice@new.example", "newpass123", null, null, "test").getError());
  }

  @Test
  public void aFoundPasswordIsResetByTheMailedCodeOnly() throws Exception {
    // Finding a password for an unknown email is refused; for a known one a code is mailed to the
    // outbox.
    assertEquals(StandInServer.REFUSED, manager.findPassword("nobody@mail.example").getError());
    assertEquals(AccountError.SUCCESS.getError(),
        manager.findPassword("alice@mail.example").getError());
    String code = new String(Files.readAllBytes(
        server.file("outbox/alice@mail.example").toPath()), StandardCharsets.UTF_8);
    assertEquals(StandInServer.WRONG_CODE,
        manager.resetPassword("alice@mail.example", "000000".equals(code) ? "111111" : "000000",
            "newpass123").getError());
    assertEquals(AccountError.SUCCESS.getError(),
        manager.resetPassword("alice@mail.example", code, "newpass123").getError());
    assertEquals(AccountError.SUCCESS.getError(),
        manager.login("alice@mail.example", "newpass123", null, null, "test").getError());
  }

  @Test
  public void theSignedInAccountsPasswordProfileAndActivationCallsAnswer() throws Exception {
    int ok = AccountError.SUCCESS.getError();
    // Without a signed-in account the server answers with PERMISSION_DENIED.
    assertEquals(StandInServer.PERMISSION_DENIED, manager.securityChangePassword("pw12345678").getError());
    manager.login("alice@mail.example", "secret123", null, null, "test");
    assertEquals(ok, manager.checkNeedResetPassword(AccountConfig.getWDJAuth()).getError());
    assertEquals(StandInServer.REFUSED,
        manager.modifyPassword("guess1234", "000000", "second123").getError());
    assertEquals(ok, manager.modifyPassword("secret123", "000000", "second123").getError());
    // This is the last password change, so the final login uses third1234.
    assertEquals(ok, manager.securityChangePassword("third1234").getError());
    assertEquals("alice", manager.modifyNickName("alice").getMember().getNick());
    assertTrue(manager.activeAccount("alice@mail.example", "email"));
    String code = new String(Files.readAllBytes(
        server.file("outbox/alice@mail.example").toPath()), StandardCharsets.UTF_8);
    assertEquals(ok, manager.verifyActiveCode("alice@mail.example", code).getError());
    // A code is accepted once; using it a second time gets WRONG_CODE.
    assertEquals(StandInServer.WRONG_CODE,
        manager.verifyActiveCode("alice@mail.example", code).getError());
    manager.logout();
    assertEquals(ok, manager.login("alice@mail.example", "third1234", null, null, "test").getError());
  }

  @Test
  public void registerAddsTheAccountOnceAndSignsIn() throws Exception {
    AccountResponse response = manager.register("bob@mail.example", "bobpass123", null, "test");
    assertEquals(AccountError.SUCCESS.getError(), response.getError());
    assertTrue(AccountConfig.isLogin());
    // Registration writes the new account into the server's accounts file.
    assertTrue(new String(Files.readAllBytes(server.file("accounts.properties").toPath()),
        StandardCharsets.UTF_8).contains("bob@mail.example=bobpass123"));
    assertEquals(StandInServer.USERNAME_EXISTS,
        manager.register("bob@mail.example", "other1234", null, "test").getError());
    shadowOf(Looper.getMainLooper()).idle();
    // Only the first event is checked, after idling so the posted register event is in the list.
    assertEquals("register bob@mail.example", events.get(0));
  }

  @Test
  public void profileIsFetchedAndChangedForTheSignedInAccountOnly() throws Exception {
    // The profile needs a signed-in account.
    assertEquals(StandInServer.PERMISSION_DENIED, manager.getProfile("test").getError());
    manager.login("alice@mail.example", "secret123", null, null, "test");
    // Before any change, the nick equals the account name.
    assertEquals("alice@mail.example", manager.getProfile("test").getMember().getNick());

    assertEquals("Alice", manager.changeProfile("nick", "Alice").getMember().getNick());
    // changeProfile also updates the stored nick name.
    assertEquals("Alice", AccountConfig.getWDJNickName());
    assertEquals("Alice", manager.getProfile("test").getMember().getNick());

    // A stale auth: the profile check in the background is refused and the account logged out.
    manager.setWdjAuth("stale");
    // verifyAccount runs in the background; with a refused auth it logs the account out, which the
    // listener records as "logout false".
    manager.verifyAccount("test");
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !AccountConfig.isLogin() && events.contains("logout false");
      }
    });
  }

  @Test
  public void changePasswordNeedsTheOldOne() {
    manager.login("alice@mail.example", "secret123", null, null, "test");
    assertEquals(StandInServer.REFUSED, manager.changePassword("wrong1234", "newsecret1").getError());
    assertEquals(AccountError.SUCCESS.getError(),
        manager.changePassword("secret123", "newsecret1").getError());
    // After the change the old password is refused and only the new one signs in.
    assertEquals(StandInServer.REFUSED,
        manager.login("alice@mail.example", "secret123", null, null, "test").getError());
    assertEquals(AccountError.SUCCESS.getError(),
        manager.login("alice@mail.example", "newsecret1", null, null, "test").getError());
  }

  @Test
  public void verificationIsSentCheckedAndConfirmed() throws Exception {
    manager.login("13812345678", "password1", null, null, "test");
    String token = manager.getWDJAuth();

    AccountResponse check = manager.checkVerification(token, "tel");
    // The phone account needs verification; the target is masked to its first three and last four
    // digits.
    assertTrue(manager.isNeedVerify(check));
    assertEquals("138****5678", check.getVerificationGroups()[0].getVerifications()[0].getTarget());

    assertEquals(AccountError.SUCCESS.getError(), manager.sendVerification(token, "tel").getError());
    String code = new String(Files.readAllBytes(
        server.file("outbox/13812345678").toPath()), StandardCharsets.UTF_8);
    assertEquals(StandInServer.WRONG_CODE,
        manager.confirmVerification(token, "tel", code.equals("000000") ? "111111" : "000000").getError());
    assertEquals(AccountError.SUCCESS.getError(),
        manager.confirmVerification(token, "tel", code).getError());
    // Once confirmed, checking the verification succeeds.
    assertEquals(AccountError.SUCCESS.getError(), manager.checkVerification(token, "tel").getError());
  }

  @Test
  public void sinaIsBoundThroughItsSignOnAndUnbound() throws Exception {
    // The first key is the one the sign-on intent carries as appKey.
    manager.setSnsManager(new SnsManager("sina-key", "wechat-id"));
    manager.login("alice@mail.example", "secret123", null, null, "test");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<Object> bound = new ArrayList<Object>();
    manager.bind(Platform.SINA, activity, new IBindListener() {
      @Override
      public void onBindSuccess(AccountBean accountBean) {
        bound.add(accountBean);
      }

      @Override
      public void onBindFailure(WandouResponse errorResp) {
        bound.add(errorResp);
      }

      @Override
      public void onBinding() {
      }
    }, "test");

    // Binding starts the platform's sign-on app for a result instead of calling the server at
    // once.
    ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("com.sina.weibo", asked.intent.getComponent().getPackageName());
    assertEquals("sina-key", asked.intent.getStringExtra("appKey"));
    // The sign-on result is fed back through the handler with a token and a uid, using the request
    // code from the started intent.
    manager.getSinaSsoHandler().authorizeCallBack(asked.requestCode, Activity.RESULT_OK,
        new Intent().putExtra("access_token", "t0k").putExtra("uid", "5550001"));
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !bound.isEmpty();
      }
    });
    // The bound social entry takes the uid as its nick and gets a bind time.
    SocialBean sina = ((AccountBean) bound.get(0)).getSocials().iterator().next();
    assertEquals(Platform.SINA, sina.getPlatform());
    assertEquals("5550001", sina.getNick());
    assertNotNull(sina.getBindTime());

    // Unbinding removes the only social entry.
    assertTrue(manager.unbindAccount("SINA").getMember().getSocials().isEmpty());
  }

  /** Runs the main looper until the condition holds (background calls post their results there). */
}
