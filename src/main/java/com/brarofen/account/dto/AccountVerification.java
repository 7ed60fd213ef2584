package com.brarofen.account.dto;

import java.io.Serializable;

/**
 * One way to verify an account: its type ("tel", "email") and the masked target it goes to.
 */
public class AccountVerification implements Serializable {
  private String type;
  private String target;

  public String getType() {
    return type;
  }

  public String getTarget() {
    return target;
  }
}
