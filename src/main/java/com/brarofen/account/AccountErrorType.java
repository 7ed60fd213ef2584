package com.brarofen.account;

/**
 * Results of the local checks on a username, email, telephone or password, each with the message
 * the form shows for it (0 for OK).
 */
public enum AccountErrorType {
  OK(0),
  USERNAME_EMPTY(R.string.account_sdk_username_empty),
  USERNAME_INVALID(R.string.account_sdk_username_invalid),
  USERNAME_TOO_LONG(R.string.account_sdk_username_too_long),
  PASSWORD_EMPTY(R.string.account_sdk_password_empty),
  PASSWORD_TOO_SHORT(R.string.account_sdk_password_least_length),
  PASSWORD_TOO_LONG(R.string.account_sdk_password_too_long),
  PASSWORD_INVALID(R.string.account_sdk_password_invalid),
  EMAIL_EMPTY(R.string.account_sdk_email_empty),
  EMAIL_INVALID(R.string.account_sdk_email_invalid),
  TEL_EMPTY(R.string.account_sdk_tel_empty),
  TEL_INVALID(R.string.account_sdk_tel_invalid);

  private final int messageId;

  AccountErrorType(int messageId) {
    this.messageId = messageId;
  }

  public int getMessageId() {
    return messageId;
  }
}
