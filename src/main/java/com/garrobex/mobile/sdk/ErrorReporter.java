/*
 * Turns exceptions into stack-trace text and sends them to an ErrorSink as ReportEvents tagged
 * with the sink's source.
 */
package com.garrobex.mobile.sdk;

import com.squareup.duktape.DuktapeException;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorReporter {

    public static String stackTraceOf(final Exception e) {

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);

        e.printStackTrace(pw);

        // The string is read before the finally block closes the writer.
        try {
            return sw.toString();
        } finally {
            pw.close();
        }
    }
    public final ErrorSink sink;

    public ErrorReporter(ErrorSink sink) {
        this.sink = sink;
    }

    public final void reportPropsError(final DuktapeException e, final String json) {

        final String stackTrace = stackTraceOf(e);

        // EXECUTION events carry the offending JSON in the message, so the failing input appears
        // alongside the trace.
        sink.report(new ReportEvent(ReportEvent.ReportEventType.EXECUTION, sink.source, "Props processing: " + json, stackTrace));
    }
}
