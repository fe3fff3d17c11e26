package app.prefs;

import java.util.Date;

/**
 * Pairs a date with a count.
 */
public final class DateCount {

    public final int count;
    public final Date date;

    /**
     * Fields are final, and the constructor accepts a null date or any count unchecked.
     */
    public DateCount(Date date, int count) {
        this.date = date;
        this.count = count;
    }
}
