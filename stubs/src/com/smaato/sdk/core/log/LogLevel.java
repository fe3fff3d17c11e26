// Stand-in for the Smaato SDK's LogLevel: how much the ad SDK would log.
package com.smaato.sdk.core.log;

public enum LogLevel {
    ERROR
}
