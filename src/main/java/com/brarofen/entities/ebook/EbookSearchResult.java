/*
 * Read-only serializable search response: the query, a total count, a list of ebooks, a query
 * type, corrected and related queries, and a session id.
 */
package com.brarofen.entities.ebook;

import java.io.Serializable;
import java.util.List;

public class EbookSearchResult implements Serializable {

  private String query;
  private int total;
  private List<EbookBaseInfo> result;
  private int queryType;
  private String correctQuery;
  private List<String> relatedQuery;
  private String sessionId;

  public int getTotal() {
    return total;
  }

  public String getQuery() {
    return query;
  }

  public int getQueryType() { return queryType; }

  public String getCorrectQuery() { return correctQuery; }

  public List<String> getRelatedQuery() { return relatedQuery; }

  public String getSessionId() {
    return sessionId;
  }

  /**
   * Returns the result field; total is stored separately, and nothing here ties it to this list's
   * size.
   */
  public List<EbookBaseInfo> getEbookList() {
    return result;
  }

}
