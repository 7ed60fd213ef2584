package com.brarofen.account.storage;

/**
 * An account storage that failed to save, read or delete an account (IAccountStorage).
 */
public class AccountStorageException extends Exception {
}
