/*
 * Static helpers on an AOLVideo: a height-to-width ratio, and a thumbnail that uses the uploaded
 * one when it is non-empty and the default otherwise.
 */
package com.tormevia.nmg.model;

public final class AOLVideoKt {
   /**
    * Divides height by width, so 1920 wide by 1080 high gives 0.5625; a zero or negative side
    * returns 0.0 instead of dividing.
    */
   public static final double aspectRatio(AOLVideo video) {
      if (video.getWidth() <= 0 || video.getHeight() <= 0) {
         return 0.0;
      }
      return (double) video.getHeight() / (double) video.getWidth();
   }

   public static final String thumbnail(AOLVideo video) {
      String uploadedThumbnail = video.getUploadedThumbnail();
      if (uploadedThumbnail != null && uploadedThumbnail.length() != 0) {
         return uploadedThumbnail;
      }

      return video.getDefaultThumbnail();
   }
}
