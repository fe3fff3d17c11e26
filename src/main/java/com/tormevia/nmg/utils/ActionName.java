/*
 * Single-constant enum that maps IN_APP_BROWSING to its raw string "app-iab".
 */
package com.tormevia.nmg.utils;

public enum ActionName {
   IN_APP_BROWSING("app-iab");

   public final String rawValue;

   private ActionName(String rawValue) {
      this.rawValue = rawValue;
   }

   public final String getRawValue() {
      return this.rawValue;
   }
}
