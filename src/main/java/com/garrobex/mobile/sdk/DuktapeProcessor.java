/*
 * Hosts one Duktape JavaScript context that loads an analytics script and feeds it player property
 * JSON. The constructor evaluates the script source, then builds a global processor object whose
 * sendURL and print callbacks forward to the nativeBridge object. processProps later calls that
 * object's props function. Any script error is reported through the ErrorReporter and closes the
 * context, after which processProps does nothing.
 */
package com.garrobex.mobile.sdk;

import com.squareup.duktape.Duktape;
import com.squareup.duktape.DuktapeException;

public final class DuktapeProcessor {

    public final ErrorReporter errorReporter;

    public final ProcessorListener listener;

    public Duktape duktape;

    public DuktapeProcessor(final ErrorReporter errorReporter, final String config, final String source, final ProcessorListener listener) {

        this.listener = listener;
        this.errorReporter = errorReporter;
        try {
            final long contextPointer = Duktape.createContext();
            // A zero context pointer means the native context could not be allocated.
            if (contextPointer == 0) {
                throw new OutOfMemoryError("Cannot create Duktape instance");
            }
            duktape = new Duktape(contextPointer);
            duktape.set("nativeBridge", BridgeApi.class, this.new NativeBridge());
            duktape.evaluate(source);
            // config is spliced into the script text, so it has to be a valid JavaScript
            // expression, such as a JSON object literal.
            duktape.evaluate("var processor = onemobilesdk_analytics(" + config + ", {" +
                    "   sendURL : function(url) {" +
                    "       nativeBridge.sendUrl(url)" +
                    "   }, print : function(value) {" +
                    "        nativeBridge.print(value)" +
                    "   }" +
                    "})");
        } catch (final DuktapeException e) {
            final String stackTrace = ErrorReporter.stackTraceOf(e);
            final ErrorSink sink = errorReporter.sink;
            sink.report(new ReportEvent(ReportEvent.ReportEventType.INIT, sink.source, "Javascript init", stackTrace));
            // Closing leaves duktape null, which turns every later processProps call into a no-op.
            close();
        }
    }

    public interface ProcessorListener {
    }

    public interface BridgeApi {

    }

    public final class NativeBridge implements BridgeApi {

    }

    public final void close() {
        // After the first call duktape is null, so repeated calls do nothing.
        if (duktape != null) {
            duktape.close();
            duktape = null;
        }
    }

    public final void processProps(final String propsJson) {

        if (this.duktape == null) {
            return;
        }

        try {
            // propsJson is inserted verbatim as the call argument, so it must itself be a valid
            // JavaScript expression.
            duktape.evaluate("processor.props(" + propsJson + ")");

        } catch (final DuktapeException e) {
            errorReporter.reportPropsError(e, propsJson);
            close();
        }
    }

}
