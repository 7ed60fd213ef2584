/*
 * Follow toggle that always treats the app as not followed, so each click requests a follow.
 */
package com.brarofen.ripple.presenter;

public class ForceFollowPresenter extends FollowActionPresenter
{
  @Override
  protected boolean isFollowed()
  {
    return false;
  }
}
