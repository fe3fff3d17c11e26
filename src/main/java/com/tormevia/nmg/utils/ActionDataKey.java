package com.tormevia.nmg.utils;

/**
 * Keys of a notification's params JSON; rawValue is the key as it stands in the JSON.
 */
public enum ActionDataKey {
   ID("id"),
   NAME("name"),
   KEYWORD("keyword"),
   URL("url");

   public final String rawValue;

   ActionDataKey(String rawValue) {
       this.rawValue = rawValue;
   }

   public final String getRawValue() {
       return this.rawValue;
   }
}
