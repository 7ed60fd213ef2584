/*
 * Serializable id plus an approval flag whose only states are YES and UNKNOWN, with no separate
 * NO.
 */
package com.brarofen.entities.app.comment;

import java.io.Serializable;

public class UserInfo implements Serializable {

  enum Approval {
    YES, UNKNOWN
  }

  private long id;
  private Approval approval;

  public long getId() {
    return id;
  }

  public Approval getApproval() {
    return approval;
  }

}
