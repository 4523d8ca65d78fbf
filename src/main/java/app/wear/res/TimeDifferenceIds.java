/*
 * Holds six consecutive int constants that rise by one from 2131755010 to 2131755015: three short
 * variants, then three words variants, each in the order days, hours, minutes.
 */
package app.wear.res;

public final class TimeDifferenceIds {

    public final static int
    time_difference_short_days = 2131755010,
    time_difference_short_hours = 2131755011,
    time_difference_short_minutes = 2131755012,
    time_difference_words_days = 2131755013,
    time_difference_words_hours = 2131755014,
    time_difference_words_minutes = 2131755015;
}
