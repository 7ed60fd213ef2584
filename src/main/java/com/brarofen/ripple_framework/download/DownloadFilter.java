package com.brarofen.ripple_framework.download;

import com.brarofen.api.proto.ContentTypeEnum;

import java.util.Collection;

/**
 * Which downloads to list: visible or not, and (when not null) only these statuses and content
 * types.
 */
class DownloadFilter {

  private final boolean visible;
  private final Collection<DownloadInfo.Status> acceptedStatus;
  private final Collection<ContentTypeEnum.ContentType> acceptedType;

  DownloadFilter(boolean visible, Collection<DownloadInfo.Status> acceptedStatus,
      Collection<ContentTypeEnum.ContentType> acceptedType) {
    this.visible = visible;
    this.acceptedStatus = acceptedStatus;
    this.acceptedType = acceptedType;
  }

  boolean getVisible() {
    return visible;
  }

  Collection<DownloadInfo.Status> getAcceptedStatus() {
    return acceptedStatus;
  }

  Collection<ContentTypeEnum.ContentType> getAcceptedType() {
    return acceptedType;
  }
}
