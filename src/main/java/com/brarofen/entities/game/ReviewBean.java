/*
 * Carries a game review: recommendation wording, a head image, an operation title and the story
 * body as an ordered list of typed paragraphs. Every field has a setter as well as a getter, so
 * callers can build or change a review one field at a time.
 */
package com.brarofen.entities.game;

import java.io.Serializable;
import java.util.List;

public class ReviewBean implements Serializable {

  /**
   * Fixed so serialized reviews stay readable after compatible field changes.
   */
  private static final long serialVersionUID = 3763868817917017065L;
  private String recommendWording;
  private String headImage;
  private String operationTitle;
  private List<StoryParagraph> story;

  public String getOperationTitle() {
    return operationTitle;
  }

  public void setOperationTitle(String operationTitle) {
    this.operationTitle = operationTitle;
  }

  public String getHeadImage() {
    return headImage;
  }

  public void setHeadImage(String headImage) {
    this.headImage = headImage;
  }

  public List<StoryParagraph> getStory() {
    return story;
  }

  public void setStory(List<StoryParagraph> story) {
    this.story = story;
  }

  public String getRecommendWording() {
    return recommendWording;
  }

  public void setRecommendWording(String recommendWording) {
    this.recommendWording = recommendWording;
  }
}
