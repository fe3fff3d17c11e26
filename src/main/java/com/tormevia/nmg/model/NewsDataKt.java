/*
 * Chooses a NewsData's main image: a non-empty video thumbnail when hasAOLVideo holds, else the
 * cover; hasAOLVideo returns false for every input, so mainImage returns the cover.
 */
package com.tormevia.nmg.model;

public final class NewsDataKt {
   public static final boolean hasAOLVideo(NewsData data) {
      return false;
   }

   public static final String mainImage(NewsData data) {
      String image = null;
      if (hasAOLVideo(data)) {
         AOLVideo aolVideo = data.getAol_video();
         image = AOLVideoKt.thumbnail(aolVideo);
      }

      if (image == null || image.length() == 0) {
         image = data.getCover();
      }

      return image;
   }
}
