package com.tormevia.nmg.utils;

/**
 * URL is the only key, and the constant itself is the key because no raw value is attached.
 */
public enum ActionDataKey {
   URL;

}
