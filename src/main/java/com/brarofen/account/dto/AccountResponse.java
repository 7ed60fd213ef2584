package com.brarofen.account.dto;

/**
 * An account API answer: the general response plus the member it is about, if any.
 */
public class AccountResponse extends WandouResponse {
  private AccountBean member;

  public AccountBean getMember() {
    return member;
  }
}
