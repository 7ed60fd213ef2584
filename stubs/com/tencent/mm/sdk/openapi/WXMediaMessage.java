package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's message (not served anywhere): title, description, thumbnail
 * and the shared object.
 */
public class WXMediaMessage {
  public String title;
  public String description;
  public byte[] thumbData;
  public IMediaObject mediaObject;

  public interface IMediaObject {
    /** Writes the object's fields into the intent sent to the client. */
    void toExtras(Intent intent);
  }

  void toExtras(Intent intent) {
    intent.putExtra("_wxobject_title", title);
    intent.putExtra("_wxobject_description", description);
    intent.putExtra("_wxobject_thumbdata", thumbData);
    if (mediaObject != null) {
      mediaObject.toExtras(intent);
    }
  }
}
