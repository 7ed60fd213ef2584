/*
 * These are plain classes with public fields whose names, custom_fields included, match the keys
 * of the ticket JSON, so serializing a TicketRequest gives the request body.
 * TicketRequestBuilder.build fills one with the fixed requester name and email from ZendeskHelper,
 * the given subject and body, and two tags. It also adds custom fields for the source, the
 * feedback source, UDIDUtil.getUDID, the device model, the app version code, the SDK level and,
 * optionally, the item.
 */
package com.brarofen.ripple.feedback;

import android.content.Context;
import android.os.Build;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.udid.UDIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket ZendeskHelper posts, in the JSON shape of the ticket api: the feedback, a requester,
 * tags and the custom fields that tell where it came from.
 */
public class ZendeskModels {

  /**
   * The request body holds the ticket under a "ticket" key.
   */
  public static class TicketRequest {
    public Ticket ticket;
  }

  public static class Ticket {
    public Requester requester;
    public String subject;
    public Comment comment;
    public List<String> tags;
    public List<CustomField> custom_fields;
  }

  public static class Requester {
    public String name;
    public String email;
  }

  public static class Comment {
    public String body;
  }

  public static class CustomField {
    public long id;
    public String value;

    CustomField(long id, String value) {
      this.id = id;
      this.value = value;
    }
  }

  public static class TicketRequestBuilder {

    /**
     * The ticket from the default requester, tagged no-reply; the item's id and title, when
     * given, go in the document field.
     */
    public static TicketRequest build(Context context, String feedbackSource, String emailContent,
        String subject, String itemId, String itemTitle) {
      Ticket ticket = new Ticket();
      ticket.requester = new Requester();
      ticket.requester.name = ZendeskHelper.DEFAULT_REQUESTER_NAME;
      ticket.requester.email = ZendeskHelper.DEFAULT_REQUESTER_EMAIL;
      ticket.subject = subject;
      ticket.comment = new Comment();
      ticket.comment.body = emailContent;
      ticket.tags = new ArrayList<String>();
      ticket.tags.add(ZendeskHelper.DEFAULT_EMAIL_TAG);
      // The feedback source goes in both as a tag and as a custom field; a null source would enter
      // the tag list as null.
      ticket.tags.add(feedbackSource);

      List<CustomField> fields = new ArrayList<CustomField>();
      fields.add(new CustomField(ZendeskHelper.SOURCE_FROM_CUSTOM_FIELD_ID,
          ZendeskHelper.SOURCE_FROM_CUSTOM_FIELD_VALUE));
      fields.add(new CustomField(ZendeskHelper.FEEDBACK_SOURCE_FROM_CUSTOM_FILED_ID,
          feedbackSource));
      fields.add(new CustomField(ZendeskHelper.UDID_CUSTOM_FIELD_ID, UDIDUtil.getUDID(context)));
      fields.add(new CustomField(ZendeskHelper.MODEL_CUSTOM_FIELD_ID, Build.MODEL));
      // The version code and SDK level are sent as strings, since every CustomField value is a
      // string.
      fields.add(new CustomField(ZendeskHelper.VERSION_CODE_CUSTOM_FIELD_ID,
          String.valueOf(SystemUtil.getVersionCode(context))));
      fields.add(new CustomField(ZendeskHelper.SDK_CUSTOM_FIELD_ID,
          String.valueOf(Build.VERSION.SDK_INT)));
      // Id "42" with title "Maps" gives "42 Maps", and with a null title just "42". A null id adds
      // no field at all, even when a title is given.
      if (itemId != null) {
        fields.add(new CustomField(ZendeskHelper.DOCUMENT_CUSTOM_FIELD_ID,
            itemTitle == null ? itemId : itemId + " " + itemTitle));
      }
      ticket.custom_fields = fields;

      TicketRequest request = new TicketRequest();
      request.ticket = ticket;
      return request;
    }
  }
}
