package com.brarofen.beta;

import android.content.Context;
import android.util.Log;

/**
 * The beta testers' feedback kit of a dogfood build: it keeps the product's name and the
 * addresses the testers' feedback goes to.
 */
public class BetaSDKManager {

  private static String product;
  private static String[] receipts;

  public static void StartBetaSDK(Context context, String productName, String[] feedbackReceipts) {
    product = productName;
    receipts = feedbackReceipts.clone();
    Log.d("BetaSDK", "beta feedback of " + product + " goes to " + receipts.length + " addresses");
  }
}
