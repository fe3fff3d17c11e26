/*
 * Turns a timestamp string into a short label: the hour count plus a suffix for ages of one to 23
 * hours, a fixed label for less than an hour, and the plain date from 24 hours on.
 */
package app.prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Formats a timestamp relative to the current time.
 */
public final class TimeFormatter {
    public static final String formatRelativeTime(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date inputDate;
        try {
            inputDate = inputFormat.parse(dateString);
        } catch (ParseException e) {
            // A string the pattern cannot parse rethrows its ParseException unchecked.
            throw sneakyThrow(e);
        }
        Intrinsics.checkNotNullExpressionValue(inputDate, "SimpleDateFormat(\"yyyy-M\u2026mm:ss\").parse(dateString)");

        // Calculate the time difference
        long currentTime = new Date().getTime();
        long inputTime = inputDate.getTime();
        long timeDiffMillis = currentTime - inputTime;

        // Convert to hours
        long timeDiffSeconds = timeDiffMillis / 1000;
        // Integer division already truncates, so 5400 s gives 1 hour and 86399 s gives 23; a
        // future time gives zero or less and so the fixed label.
        int timeDiffHours = (int) Math.floor(timeDiffSeconds / 60 / 60);

        if (timeDiffHours < 24) {
             if (timeDiffHours > 0) {
                 return String.valueOf(timeDiffHours) + "小時前";
             } else {
                 return "剛剛";
             }
        } else {
            // From 24 hours on, only the date is shown in the yyyy-MM-dd pattern, whatever its
            // time of day.
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = outputFormat.format(inputDate);
            Intrinsics.checkNotNullExpressionValue(formattedDate, "formatter.format(date)");
            return formattedDate;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
