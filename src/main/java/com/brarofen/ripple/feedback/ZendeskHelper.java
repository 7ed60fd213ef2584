/*
 * Sends feedback tickets as JSON over HTTP POST on a background pool and reports the outcome to
 * the user with a toast. sendTicket builds a request from its arguments and hands it to the
 * default create-ticket URL, while the public submitTicket accepts any URL. Every POST URL carries
 * a timestamp and a short SHA-1-based signature over that timestamp, both computed at send time.
 * The public constants define feedback source names, default requester details and custom field
 * ids.
 */
package com.brarofen.ripple.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.JsonSerializer;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.entities.app.RequestInfo;
import com.brarofen.p4.delegate.RawDelegate;
import com.brarofen.ripple.RippleApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class ZendeskHelper {
  
  public static final String FEEDBACK_SOURCE_GENERAL = "ripple_general";
  public static final String FEEDBACK_SOURCE_APP = "ripple_app";
  public static final String FEEDBACK_SOURCE_SEARCH = "ripple_search";
  public static final String FEEDBACK_SOURCE_ITEM = "ripple_item";
  
  public static final String FEEDBACK_SOURCE_NPS = "ripple_nps";

  public static final String DEFAULT_REQUESTER_EMAIL = "noreply@feedback.example";
  public static final String DEFAULT_REQUESTER_NAME = "RippleUser";
  public static final String DEFAULT_EMAIL_TAG = "no_reply";
  
  public static final String SOURCE_FROM_CUSTOM_FIELD_VALUE = "from_ripple_android";
  public static final int SOURCE_FROM_CUSTOM_FIELD_ID = 24283679;
  public static final int UDID_CUSTOM_FIELD_ID = 22314242;
  public static final int MODEL_CUSTOM_FIELD_ID = 22320083;
  public static final int VERSION_CODE_CUSTOM_FIELD_ID = 22320093;
  public static final int SDK_CUSTOM_FIELD_ID = 22332467;
  
  public static final int FEEDBACK_SOURCE_FROM_CUSTOM_FILED_ID = 24146849;
  public static final int DOCUMENT_CUSTOM_FIELD_ID = 24352759;
  
  public void sendTicket(Context context, String feedbackSource, String emailContent, 
      String subject, String itemId, String itemTitle) {
    
    // The builder's result is passed on unchanged; how the arguments map onto ticket fields is
    // decided inside ZendeskModels.
    ZendeskModels.TicketRequest ticketRequest = ZendeskModels.TicketRequestBuilder.build(context, feedbackSource, emailContent, subject, itemId, itemTitle);
    submitTicket(ticketRequest);
  }

  // Signature is the first 8 hex chars of SHA-1 over a shared secret plus the timestamp
  private String genSignature(long timestamp) {
    // The timestamp joins the string as decimal text, the same digits that genSignituredUrl writes
    // into the query.
    String signature = SHA1("SIGNATURE_SECRET" + timestamp);
    if(signature.length() > 8) {
      // A SHA-1 digest is 20 bytes, which is 40 hex chars, so most of it is cut away here.
      signature = signature.substring(0, 8);
    }
    return signature;
  }
  
  private String SHA1(String inStr)
  {    
    MessageDigest md = null;
    String outStr = null;
    try
    {
      // On NoSuchAlgorithmException the stack trace is printed and null is returned instead of a
      // hex string.
      md = MessageDigest.getInstance("SHA-1");
      // getBytes() encodes with the platform default charset.
      byte[] digest = md.digest(inStr.getBytes());
      outStr = bytetoString(digest);
    }
    catch (NoSuchAlgorithmException nsae)
    {
      nsae.printStackTrace();
    }
    return outStr;
  }
  
  private String bytetoString(byte[] digest)
  {
    String str = "";
    String tempStr = "";
    for (int i = 0; i < digest.length; i++)
    {
      // Masking with 0xff stops sign extension, so byte -1 becomes 255 and prints as ff rather
      // than ffffffff.
      tempStr = (Integer.toHexString(digest[i] & 0xff));
      // toHexString drops leading zeros, so single-digit values are padded: byte 10 gives a,
      // written as 0a, and every byte yields exactly two chars.
      if (tempStr.length() == 1)
      {
        str = str + "0" + tempStr;
      }
      else
      {
        str = str + tempStr;
      }
    }
    return str.toLowerCase();
  }
  
  private String genSignituredUrl(String url, long timestamp) {
    String signature = genSignature(timestamp);
    // The parameters are appended after a question mark, so url must not already carry a query
    // string; the parameter names go out exactly as spelled here.
    return url + "?signiture="+ signature + "&timestamp=" + timestamp;
  }
  
  public void submitTicket(final ZendeskModels.TicketRequest ticketRequest, final String url) {
    // The request runs off the caller's thread, so this method returns before the ticket is sent.
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // One timestamp feeds both the signature and the timestamp parameter, so the two always
          // agree within a request.
          long timestamp = System.currentTimeMillis();
          HttpPost httpPost = new HttpPost(genSignituredUrl(url, timestamp));
          // The whole request object is serialized to JSON and sent as a UTF-8 body.
          StringEntity requestEntity = new StringEntity(JsonSerializer.toJson(ticketRequest), "UTF-8");
          httpPost.setEntity(requestEntity);
          httpPost.setHeader("Content-Type", "application/json");
          
          RawDelegate delegate = new RawDelegate();
          delegate.setHttpRequest(httpPost);
          // The POST goes through the application's data API client rather than through a client
          // created here.
          HttpResponse response = RippleApplication.getInstance().getDataApi().execute(delegate);
          int statusCode = response.getStatusLine().getStatusCode();
          // The raw response holds one of the shared client's connections until its entity is read.
          EntityUtils.consume(response.getEntity());
          Log.d("Match", "statusCode::" + statusCode);
          
          // Any 2xx code counts as success; any other code, and any exception above, shows the
          // failure toast instead.
          if(statusCode >= 200 && statusCode < 300) {
            // Toast needs a thread with a Looper, so the toast is posted to the main thread rather
            // than shown from the pool thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(RippleApplication.getInstance().getApplicationContext(),
                    RippleApplication.getInstance().getApplicationContext().getString(R.string.feedback_success),
                    Toast.LENGTH_SHORT).show();
              }
            });
          } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(RippleApplication.getInstance().getApplicationContext(),
                    RippleApplication.getInstance().getApplicationContext().getString(R.string.feedback_failed),
                    Toast.LENGTH_SHORT).show();
              }
            });
          }
        } catch (Exception e) {
          // Serialization, network and status-line failures all land here, so a failed attempt
          // still ends in a toast.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(RippleApplication.getInstance().getApplicationContext(),
                  RippleApplication.getInstance().getApplicationContext().getString(R.string.feedback_failed),
                  Toast.LENGTH_SHORT).show();
            }
          });
        }
      }
    });
  }

  private void submitTicket(ZendeskModels.TicketRequest ticketRequest) {
    // RequestInfo supplies the create-ticket endpoint used by sendTicket.
    submitTicket(ticketRequest, RequestInfo.ZENDESK_CREATE_TICKET.getURL());
  }
  
}
