/*
 * Loads the commander script text off the main thread and hands it to the callback. The stored
 * copy counts as present only if the preferences hold a nonzero "_lastModified" and the file
 * exists in the commander directory. Otherwise the task opens the bundled ".bin" asset and lets
 * the boolean from c.l decide whether the file can be read. The file is then read through an okio
 * Source into a string. Any failure leaves the result null, and that null is still delivered to
 * the callback.
 */
package tv.melsadex.sdk.android.engine.web.commander.storage;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import m.a.v1.c;

import okhttp3.internal.io.FileSystem;

import okio.Source;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.android.engine.web.commander.webview.Commander;

public class GetCommanderTask extends AsyncTask<WeakReference<Context>, Void, String> {
    public final CommanderCallback commanderCallback;

    public interface CommanderCallback {
    }

    public GetCommanderTask(CommanderCallback commanderCallback) {
        this.commanderCallback = commanderCallback;
    }

    @Override
    public String doInBackground(WeakReference<Context>... contexts) {
        String commander = null;
        // The context is held weakly; if it has already been collected, the task returns null
        // without touching storage.
        Context context = contexts[0].get();
        if (context == null) {
            return null;
        }

        // The preference default of 0 means no timestamp was ever stored, so a file with no
        // timestamp still causes re-extraction.
        boolean commanderExists = context.getSharedPreferences(CommanderStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getLong("_lastModified", 0L) != 0L
                && new File(CommanderStorage.getCommanderDirectory(context)
                + File.separator
                + "melsadex-commander.min.js").exists();

        if (!commanderExists) {
            // Extract the bundled commander script from the assets
            InputStream in = null;

            try {
                in = context.getAssets().open("melsadex-commander.min.js.bin");
                // c.l's result replaces the existence flag; if opening the asset throws, the flag
                // stays false and no read is attempted.
                commanderExists = c.l(
                        in,
                        CommanderStorage.getCommanderDirectory(context),
                        "melsadex-commander.min.js",
                        c.c(context, "omsdk-v1.js"));
            } catch (Throwable throwable) {
                ConsoleLog.error("CommanderStorage", throwable.toString(), null);
            } finally {
                // Closing runs whether or not extraction succeeded. A close failure is only
                // logged, so it does not change the flag.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        ConsoleLog.error("CommanderStorage", e.toString(), null);
                    }
                }

            }
        }

        if (commanderExists) {
            final File commanderFile = new File(CommanderStorage.getCommanderDirectory(context)
                    + File.separator
                    + "melsadex-commander.min.js");
            Source source = null;
            try {
                source = FileSystem.SYSTEM.source(commanderFile);
                // If reading throws, commander stays null and the method returns null.
                commander = c.f(source);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try {
                    if (source != null) {
                        source.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return commander;
    }

    @Override
    public void onPostExecute(String s) {
        ((Commander) commanderCallback).onCommanderLoaded(s);
    }
}
