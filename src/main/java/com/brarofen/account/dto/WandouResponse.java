/*
 * Models the general API reply: an error code and message, plus optional verification groups and
 * an args string. Constructors cover a default success, an explicit code and message, and values
 * copied from an AccountError; a reply built from groups alone is marked as needing account
 * verification.
 */
package com.brarofen.account.dto;

import java.io.Serializable;

/**
 * api general dto
 */
public class WandouResponse implements Serializable {
  private int error; // error code
  private String msg; // wdj error message
  private AccountVerificationGroup[] verificationGroups;
  private String args;

  public int getError() {
    return error;
  }

  public void setError(int error) {
    this.error = error;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public AccountVerificationGroup[] getVerificationGroups() {
    return verificationGroups;
  }

  public void setVerificationGroups(AccountVerificationGroup[] verificationGroups) {
    this.verificationGroups = verificationGroups;
  }

  public String getArgs() {
    return args;
  }

  public void setArgs(String args) {
    this.args = args;
  }

  /**
   * Default reply is code 0 with an empty message; groups and args stay null.
   */
  public WandouResponse() {
    this.error = 0;
    this.msg = "";
  }

  public WandouResponse(int code, String message) {
    this.error = code;
    this.msg = message;
  }

  public WandouResponse(int code, String message, AccountVerificationGroup[] verificationGroups) {
    this.error = code;
    this.msg = message;
    this.verificationGroups = verificationGroups;
  }

  public WandouResponse(int code, String message, AccountVerificationGroup[] verificationGroups,
      String args) {
    this.error = code;
    this.msg = message;
    this.verificationGroups = verificationGroups;
    this.args = args;
  }

  /**
   * Only code and message are copied from the error; groups and args stay null.
   */
  public WandouResponse(AccountError accountError) {
    this.error = accountError.getError();
    this.msg = accountError.getMessage();
  }

  public WandouResponse(AccountVerificationGroup[] verificationGroups) {
    // Delegation first sets code and message from NEED_VERIFY_ACCOUNT, then the groups are
    // attached.
    this(AccountError.NEED_VERIFY_ACCOUNT);
    this.verificationGroups = verificationGroups;
  }


  @Override
  public String toString() {
    // Only code and message appear in the text; groups and args are left out.
    return "WandouResponse [error=" + error + ", msg=" + msg + "]";
  }
}
