/*
 * Immutable holder of two version strings, one for onboarding and one for interests, each exposed
 * both as a public final field and through a getter.
 */
package com.tormevia.nmg.model;

public final class FavorInfo {
   public final String onboarding_version;
   public final String interest_version;

   public FavorInfo(String onboarding_version, String interest_version) {
      this.onboarding_version = onboarding_version;
      this.interest_version = interest_version;
   }

   public final String getInterest_version() {
      return this.interest_version;
   }

   public final String getOnboarding_version() {
      return this.onboarding_version;
   }
}
