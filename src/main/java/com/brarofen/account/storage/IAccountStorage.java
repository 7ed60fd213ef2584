package com.brarofen.account.storage;

/**
 * Account storage keyed by account uid, with a separate set of default-account operations that
 * take no uid. Failure reporting differs by method: save, update, get-auth, delete and the
 * user-data operations on a uid declare AccountStorageException, while replaceAccount,
 * updateDefaultAccountAuth and addDefaultAccountUserData report through a boolean result, and
 * deleteAllAccounts returns a count. Callers must handle both styles. The getters for user data
 * return null when a key is not found, so a null result needs a check before use.
 */
public interface IAccountStorage {

  /**
   * Saves the given account to the storage.
   *
   * @param accountUid The account to save.
   * @param authString The authentication string to save in the account.
   * @throws AccountStorageException If an error occurs.
   */
  void saveAccount(String accountUid, String authString) throws AccountStorageException;

  
  /**
   * Replaces an existing account.  
   * @param accountUid The account to change.
   * @param authString The authentication string to save in the account.
   * @return {@code true} if the account was replaced, {@code false} otherwise.
   */
  boolean replaceAccount(String accountUid, String authString);
  
  /**
   * Updates the auth string for the given account.
   */
  void updateAccount(String accountUid, String newAuth) throws AccountStorageException;
  /**
   * Returns the auth string for the given account.
   */
  String getAccountAuth(String account) throws AccountStorageException;

  /**
   * Checks whether the given account exists in storage.
   * 
   * @param accountUid The account to check.
   * @return {@code true} if the account exists, {@code false} otherwise.
   */
  boolean hasAccount(String accountUid);

  /**
   * Checks whether the storage has any accounts.
   * 
   * @return {@code true} if accounts exist, {@code false} otherwise.
   */
  boolean hasAccounts();

  /**
   * Deletes the given account.
   * 
   * @param accountUid The account to delete.
   * @throws AccountStorageException If an error occurs.
   */
  void deleteAccount(String accountUid) throws AccountStorageException;

  /**
   * Deletes all accounts.
   * 
   * @return int The number of accounts deleted
   */
  int deleteAllAccounts();
  
  /**
   * Adds user data to the given account.
   * 
   * @param accountUid The account to add user data to.
   * @param key The data key.
   * @param value The data value.
   * @throws AccountStorageException If an error occurs.
   */
  void addAccountUserData(String accountUid, String key, String value) throws AccountStorageException;

  /**
   * Returns user data from the given account.
   * 
   * @param accountUid The account to get user data from.
   * @param key The data key.
   * @return The user data or {@code null} if not found.
   * @throws AccountStorageException If an error occurs.
   */
  String getAccountUserData(String accountUid, String key) throws AccountStorageException;
  
  /**
   * Gets the uid of the default account.
   * 
   * @return The default account's uid.
   */
  String getDefaultAccountUid();

  /**
   * Gets the username of the default account.
   * 
   * @return The default account's username.
   */
  String getDefaultAccountUsername();

  /**
   * Gets the Nick Name of the default account.
   * 
   * @return The default account's nick name.
   */
  String getDefaultAccountNickName();

  /**
   * Gets the auth string for the default account.
   * @return The default account's auth
   */
  String getDefaultAccountAuth();

  /**
   * Updates the auth string of the default account.
   */
  boolean updateDefaultAccountAuth(String newauth);

  /**
   * Adds a data key/value pair to the default account.
   */
  boolean addDefaultAccountUserData(String key, String value);

  /**
   * Gets the user data for the default account.
   * @return The user data or {@code null} if not found.
   */
  String getDefaultAccountUserData(String key);

}
