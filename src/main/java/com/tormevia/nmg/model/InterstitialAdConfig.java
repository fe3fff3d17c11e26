/*
 * Immutable pair of ints, a per-day maximum and a minimum interval, stored without any range
 * check, so zero or negative values pass through unchanged.
 */
package com.tormevia.nmg.model;

public final class InterstitialAdConfig {
   public final int max_per_day;
   public final int min_interval;

   public InterstitialAdConfig(int max_per_day, int min_interval) {
      this.max_per_day = max_per_day;
      this.min_interval = min_interval;
   }

   public final int getMax_per_day() {
      return this.max_per_day;
   }

   public final int getMin_interval() {
      return this.min_interval;
   }
}
