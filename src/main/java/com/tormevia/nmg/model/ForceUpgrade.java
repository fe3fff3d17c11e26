/*
 * Immutable holder whose only content is an Android section: a minimum version, a description and
 * an app URL, all kept as plain strings.
 */
package com.tormevia.nmg.model;

public final class ForceUpgrade {
   public final ForceUpgrade.Android android;

   public ForceUpgrade(ForceUpgrade.Android android) {
      this.android = android;
   }

   public final ForceUpgrade.Android getAndroid() {
      return this.android;
   }

   public static final class Android {
      /**
       * Stored as text exactly as given, so comparing it with a running version means parsing it
       * first.
       */
      public final String min_version;
      public final String description;
      public final String app_url;

      public Android(String min_version, String description, String app_url) {
         this.min_version = min_version;
         this.description = description;
         this.app_url = app_url;
      }

      public final String getApp_url() {
         return this.app_url;
      }

      public final String getDescription() {
         return this.description;
      }

      public final String getMin_version() {
         return this.min_version;
      }
   }
}
