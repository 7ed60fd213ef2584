/*
 * Names the account storage kinds; each ordinal follows declaration order.
 */
package com.brarofen.account.storage;

public enum AccountStorageType {
  SYSTEM,
  SHARED_PREFERENCE,
  SDK,
  FIVE
}
