/*
 * Read-only holder of an account member as the server sends it: identity, contact fields with
 * their validation flags, registration source, account state flags, roles and bound socials. The
 * class has getters only, so the code here never sets these fields, and each getter returns the
 * field itself with no copy.
 */
package com.brarofen.account.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * The account member the server answers with (login, register, profile, bind): who the user is,
 * what is validated, and the social platforms bound to it.
 */
public class AccountBean implements Serializable {
  private long uid;
  private String username;
  private String nick;
  private String avatar;
  private String email;
  private String telephone;
  private boolean emailValidated;
  private boolean telephoneValidated;
  private RegisterSource registerSource;
  private boolean complete;
  private boolean needUpdatePassword;
  private boolean trusted;
  /**
   * roles and socials have no initializer, so they stay null, not empty, until filled.
   */
  private List<String> roles;
  private Set<SocialBean> socials;

  public long getUid() {
    return uid;
  }

  public String getUsername() {
    return username;
  }

  public String getNick() {
    return nick;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getEmail() {
    return email;
  }

  public String getTelephone() {
    return telephone;
  }

  public boolean isEmailValidated() {
    return emailValidated;
  }

  public boolean isTelephoneValidated() {
    return telephoneValidated;
  }

  public RegisterSource getRegisterSource() {
    return registerSource;
  }

  public boolean isComplete() {
    return complete;
  }

  public boolean isNeedUpdatePassword() {
    return needUpdatePassword;
  }

  public boolean isTrusted() {
    return trusted;
  }

  public List<String> getRoles() {
    return roles;
  }

  public Set<SocialBean> getSocials() {
    return socials;
  }

  @Override
  public String toString() {
    // Prints only uid, username and nick, leaving out contact details, flags, roles and socials.
    return "AccountBean [uid=" + uid + ", username=" + username + ", nick=" + nick + "]";
  }
}
