/*
 * Callback contract through which the library reports login, link-share, page-like and
 * photo-upload outcomes as booleans.
 */
package com.norvitra.nwcustomstorieslib;

public interface NwCustomStoriesLibDelegate {

    void nwCustomStoriesPostSharedCallback(boolean success);

    void nwCustomStoriesLoginFinishedCallback(boolean success);

    void nwCustomStoriesUserLikedFacebookPage(String pageId, boolean userLikedPage);

    void nwCustomStoriesLocalPhotoUploadedCallback(boolean success);
}
