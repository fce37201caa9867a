/* Stand-in for CalendarView (com.haibin): not served; only the members this app calls. */
package com.haibin.calendarview;

/**
 * One day of the calendar, with months counted 1 to 12. c() is the day of the month, d() tells
 * whether the day belongs to the month being shown, j() whether it is a Saturday or Sunday. A
 * scheme colour marks the day; two calendars are equal when they name the same date.
 */
public class Calendar {

    private int year;
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean weekend;
    private int schemeColor;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    int getSchemeColor() {
        return schemeColor;
    }

    public int c() {
        return day;
    }

    public boolean d() {
        return currentMonth;
    }

    public boolean j() {
        return weekend;
    }

    /** Builds the day with its month and weekend flags, for the month year-month being shown. */
    static Calendar of(java.util.Calendar date, int shownYear, int shownMonth) {
        Calendar calendar = new Calendar();
        calendar.year = date.get(java.util.Calendar.YEAR);
        calendar.month = date.get(java.util.Calendar.MONTH) + 1;
        calendar.day = date.get(java.util.Calendar.DAY_OF_MONTH);
        calendar.currentMonth = calendar.year == shownYear && calendar.month == shownMonth;
        int dayOfWeek = date.get(java.util.Calendar.DAY_OF_WEEK);
        calendar.weekend = dayOfWeek == java.util.Calendar.SATURDAY || dayOfWeek == java.util.Calendar.SUNDAY;
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        // This stub joins the parts with dashes and no padding, while the library's toString gives
        // one run of digits with the month and day padded to two digits each.
        return year + "-" + month + "-" + day;
    }
}
