/*
 * Runs the JavaScript analytics processor on its own HandlerThread and routes results back to the
 * main thread. Callers post to handler: what 1 with a ScriptCall loads a new DuktapeProcessor,
 * what 2 with Properties serializes them to JSON and passes them to the processor, and what 0
 * closes the processor and stops the thread. The processor and the pending queue are read and
 * changed only inside the worker callback, which runs on that thread. The main-thread handler
 * sends URLs through the UrlSender and reports serialization failures to the error sink.
 */
package com.garrobex.mobile.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garrobex.mobile.sdk.player.model.properties.Properties;

import java.util.ArrayList;

import org.json.JSONException;

public final class JsEventDispatcher {

    public final Handler handler;
    public DuktapeProcessor processor;

    /**
     * Pairs the config expression and script source that a what 1 message hands to the
     * DuktapeProcessor constructor.
     */
    public static final class ScriptCall {

        public ScriptCall(String config, String source) {
            this.config = config;
            this.source = source;
        }

        public final String config;
        public final String source;
    }

    public JsEventDispatcher(final ErrorReporter errorReporter, final UrlSender sender) {

        final HandlerThread handlerThread = new HandlerThread("JS working thread");

        // Main thread: 0 sends a URL, 1 reports a props serialization failure
        final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public final boolean handleMessage(final Message message) {
                switch (message.what) {

                    case 0:
                        // obj can be any object; its toString value is the event that gets sent.
                        sender.sendEvent(message.obj.toString());
                        return true;

                    case 1:
                        final JSONException exception = (JSONException) message.obj;
                        final String stackTrace = ErrorReporter.stackTraceOf(exception);
                        final ErrorSink sink = errorReporter.sink;
                        sink.report(new ReportEvent(ReportEvent.ReportEventType.PROPS_SERIALIZATION, sink.source, exception.getMessage(), stackTrace));
                        return true;

                    default:
                        return false;
                }
            }
        });

        // The thread has to be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();

        // Worker thread: 0 shuts down, 1 loads a script, 2 processes properties
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

            public final ArrayList<String> pending = new ArrayList<String>();

            @Override
            public final boolean handleMessage(final Message message) {

                // The classes are compared exactly, so a subclass of ScriptCall or Properties
                // falls through and handleMessage returns false.
                final Class<?> objectClass = message.obj == null ? null : message.obj.getClass();

                switch (message.what) {

                    case 0:

                        if (processor != null) {
                            processor.close();
                            processor = null;
                        }

                        // Quitting the looper drops any messages still queued behind this one.
                        handlerThread.quit();

                        return true;

                    case 1:

                        if (objectClass == ScriptCall.class) {

                            final ScriptCall scriptCall = (ScriptCall) message.obj;

                            // The old context is closed before the replacement is built, so only
                            // one Duktape context stays open.
                            if (processor != null) {
                                processor.close();
                            }

                            processor = new DuktapeProcessor(errorReporter, scriptCall.config, scriptCall.source, new DuktapeProcessor.ProcessorListener() {
                            });

                            return true;
                        }

                        return false;

                    case 2:

                        if (objectClass == Properties.class) {
                            final Properties props = (Properties) message.obj;

                            final String propsJson;
                            try {
                                propsJson = PropsSerializer.serialize(props);
                            } catch (final JSONException e) {
                                // The failure goes to the main thread as what 1 and these
                                // properties are dropped; the message still counts as handled.
                                mainHandler.sendMessage(mainHandler.obtainMessage(1, e));
                                return true;
                            }

                            // Properties arriving before a script is loaded are queued
                            if (processor == null) {
                                pending.add(propsJson);
                            } else {
                                // Queued JSON is replayed in arrival order before the current
                                // properties. The queue drains only when a properties message
                                // arrives after a script load, not when the script loads.
                                if (!pending.isEmpty()) {
                                    for (String propsToProcess : pending) {
                                        processor.processProps(propsToProcess);
                                    }
                                    pending.clear();
                                }
                                processor.processProps(propsJson);
                            }
                            return true;
                        }

                        return false;

                    default:
                        return false;
                }
            }
        });
    }
}
