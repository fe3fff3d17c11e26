/*
 * Immutable record of one error or debug report: a type naming the stage that produced it, the
 * reporting source, a message and a detail such as a stack trace.
 */
package com.garrobex.mobile.sdk;

public final class ReportEvent {
    public enum ReportEventType {
        SOURCE_LOADING,
        INIT,
        EXECUTION,
        PROPS_SERIALIZATION,
        DEBUG_TEXT
    }

    public final ReportEvent.ReportEventType type;

    public ReportEvent(ReportEvent.ReportEventType type, String source, String message, String detail) {
        this.type = type;
        this.source = source;
        this.message = message;
        this.detail = detail;
    }

    public final String detail;
    public final String message;
    public final String source;
}
