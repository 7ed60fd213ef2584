/*
 * Holds like and dislike counts for one target as public fields.
 */
package com.brarofen.ripple.av.model;

import java.io.Serializable;

public class EnjoySummary implements Serializable
{
  public String target;
  public int likeCount;
  public int dislikeCount;
}
