/*
 * Carries a server-supplied token together with the account verifications it groups, as a
 * serializable value that the older Jackson maps from JSON. Equality and hash cover both fields,
 * and the array is compared element by element rather than by reference.
 */
package com.brarofen.account.dto;

import java.io.Serializable;
import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped rather than failing the whole mapping, so extra server
 * fields do not break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountVerificationGroup implements Serializable {
  private AccountVerification[] verifications;
  private String token;

  public AccountVerificationGroup() {}

  public AccountVerificationGroup(AccountVerification[] verifications) {
    this.verifications = verifications;
  }

  public AccountVerificationGroup(String token, AccountVerification[] verifications) {
    this.token = token;
    this.verifications = verifications;
  }

  public AccountVerification[] getVerifications() {
    return verifications;
  }

  public void setVerifications(AccountVerification[] verifications) {
    this.verifications = verifications;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * A null array counts as zero verifications, so callers can test size() without a null check.
   */
  public int size() {
    return verifications != null ? verifications.length : 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AccountVerificationGroup that = (AccountVerificationGroup) o;

    if (token != null ? !token.equals(that.token) : that.token != null) return false;
    // Arrays.equals treats two null arrays as equal and otherwise compares elements in order with
    // their own equals.
    if (!Arrays.equals(verifications, that.verifications)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode follows the same element-wise rule as Arrays.equals, so equal groups hash
    // alike.
    int result = verifications != null ? Arrays.hashCode(verifications) : 0;
    result = 31 * result + (token != null ? token.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AccountVerificationGroup{" +
        "verifications=" + Arrays.toString(verifications) +
        ", token='" + token + '\'' +
        '}';
  }
}
