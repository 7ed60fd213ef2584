/*
 * Maps each account outcome to a numeric error code and a message; SUCCESS carries 0 and the other
 * three carry codes in the 1000000 range.
 */
package com.brarofen.account.dto;

/**
 * Error codes of the account API; 0 is success.
 */
public enum AccountError {
  SUCCESS(0, "success"),
  PERMISSION_DENIED(1000002, "permission denied"),
  NEED_VERIFY_ACCOUNT(1000004, "account needs verification"),
  CANCELED(1000010, "canceled");

  private final int error;
  private final String message;

  AccountError(int error, String message) {
    this.error = error;
    this.message = message;
  }

  public int getError() {
    return error;
  }

  public String getMessage() {
    return message;
  }
}
