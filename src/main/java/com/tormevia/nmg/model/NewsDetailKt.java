/*
 * Reads a NewsDetail's AOL video ID, giving null when no aol_video is set; hasAOLVideo returns
 * false for every input.
 */
package com.tormevia.nmg.model;

public final class NewsDetailKt {
   public static final boolean hasAOLVideo(NewsDetail detail) {
      return false;
   }

   public static final String AOLVideoID(NewsDetail detail) {
      String videoId = null;
      AOLVideo aolVideo = detail.getAol_video();
      if (aolVideo != null) {
         videoId = aolVideo.getVideo_id();
      }

      return videoId;
   }
}
