package com.miriro.whtk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The Class TimeUtil using for convert time and date format
 */
public class TimeUtil {

    /**
     * English month names indexed 0-11, so a 1-based month number needs 1 subtracted; a month
     * outside 1-12 throws ArrayIndexOutOfBoundsException.
     */
    private final String[] MONTH = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    public TimeUtil() {
    }

    /**
     * Convert long to Format 24Hrs -> 12 hrs
     *
     * @param timeSTamp The time stamp in milliseconds
     * @return The time in string format 12 hrs am pm
     */
    public String getTwelveHourTimeFormat(long timeSTamp) {
        Date date = new Date(timeSTamp);
        // Default zone and locale; 13:45 becomes "1 PM" in English, and minutes are dropped.
        DateFormat formatter = new SimpleDateFormat("h a");
        return formatter.format(date);
    }

    /**
     * Convert to yyyy-MM-dd
     *
     * @param date The date to format
     * @return convert to string in calender format "yyyy-MM-dd"
     */
    public String getYYYY_MM_DD_Format(Date date) {
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        return df2.format(date);
    }

    /**
     * @param date The date to format
     * @return convert to string in calendar format "yyyy/MM/dd"
     */
    public String getYYYY_MM_DD_Calendar(Date date) {
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
        return df2.format(date);
    }

    /**
     * @param dateString1 Date format Y-m-d
     * @return Date format Mon month/day
     */
    public String getDateFormat(String dateString1) {
        String s = "";
        try {
            // Any failure returns "": missing or non-numeric parts, and an unparsed null date, all
            // reach the outer catch.
            String[] date1 = dateString1.split("-");
            int yy = Integer.parseInt(date1[0]);
            int mm = Integer.parseInt(date1[1]);
            int dd = Integer.parseInt(date1[2]);
            String mmmm = date1[1];

            // Rewrites the parts without zero padding, e.g. "05" and "08" become 5 and 8, to match
            // the "yyyy-M-d" pattern below.
            String dateString = String.format("%d-%d-%d", yy, mm, dd);

            java.util.Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-M-d").parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Locale.ENGLISH fixes the weekday name regardless of device language; "Monday" is cut
            // to "Mon".
            String dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date).substring(0, 3);
            // Month and day come from the input text, so padding is kept: "05" and "08" give "Mon
            // 05/08".
            s = dayOfWeek + " " + mmmm + "/" + date1[2];
        } catch (Exception ignored) {

        }

        return s;
    }

    /**
     * @param dateString1 Date format Y-m-d
     * @return Date format Mon month/day
     */
    public String getDateFormatForApptList(String dateString1) {
        String s = "";
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // Parsing is lenient by default, so an out-of-range day such as 30 in February rolls
            // into March.
            java.util.Date dat = dateFormat.parse(dateString1);

            // Reformatting with a single "d" drops the day's leading zero but keeps the month's:
            // "05-08" ends as "Mon 05/8".
            SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-d");
            String[] date1 = f2.format(dat).split("-");
            int yy = Integer.parseInt(date1[0]);
            int mm = Integer.parseInt(date1[1]);
            int dd = Integer.parseInt(date1[2]);
            String mmmm = date1[1];

            String dateString = String.format("%d-%d-%d", yy, mm, dd);

            java.util.Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-M-d").parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date).substring(0, 3);
            s = dayOfWeek + " " + mmmm + "/" + date1[2];
        } catch (Exception ignored) {

        }

        return s;
    }

    /**
     * @param dateString1 Date format Y-m-d
     * @return Date format Mon month/day
     */
    public String getDateFormatForAPP(String dateString1) {
        String s = "";
        try {
            String[] date1 = dateString1.split("-");
            int yy = Integer.parseInt(date1[0]);
            int mm = Integer.parseInt(date1[1]);
            int dd = Integer.parseInt(date1[2]);
            String mmmm = date1[1];

            String dateString = String.format("%d-%d-%d", yy, mm, dd);

            java.util.Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-M-d").parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date).substring(0, 3);
            // The day goes through parseInt, so it loses padding while the month keeps it: "05"
            // and "08" give "Mon 05/8".
            s = dayOfWeek + " " + mmmm + "/" + Integer.parseInt(date1[2]);
        } catch (Exception ignored) {

        }

        return s;
    }

    /**
     * @param strDate Date in "Mon month/day" format
     * @return Date in "Mon May 18" format
     */
    public String getHomeListHeaderDateFormat(String strDate) {
        // Expects "weekday month/day" text such as "Mon 05/08", giving "Mon May 8"; nothing is
        // caught, so missing parts or non-numbers throw.
        String[] arrFormat = strDate.split(" ");
        String[] numericPart = arrFormat[1].split("/");

        String month = MONTH[Integer.parseInt(numericPart[0].trim()) - 1];
        return arrFormat[0] + " " + month.substring(0, 3) + " " + Integer.parseInt(numericPart[1]);
    }

    /**
     * @param strDate Date in "Mon month/day" format
     * @return Date in "Mon, May 18" format
     */
    public String getCalendarHeaderDateFormat(String strDate) {
        // Same parsing as the home header, with a comma after the weekday: "Mon 05/08" gives "Mon,
        // May 8".
        String[] arrFormat = strDate.split(" ");
        String[] numericPart = arrFormat[1].split("/");

        String month = MONTH[Integer.parseInt(numericPart[0].trim()) - 1];
        return arrFormat[0] + ", " + month.substring(0, 3) + " " + Integer.parseInt(numericPart[1]);
    }

    /**
     * @param strDate Date in yyyy-MM-dd format
     * @return Date in "May 18" format, or empty on failure
     */
    public String getHandsOffDateShow(String strDate) {
        String newDate = "";
        try {
            // Only the month and day parts are read; the year is never checked.
            String[] numericPart = strDate.split("-");
            String month = MONTH[Integer.parseInt(numericPart[1].trim()) - 1];
            newDate = month.substring(0, 3) + " " + Integer.parseInt(numericPart[2]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * @param strDate Date (Mon 5/18) format convert in particular format (May 18)
     * @return Date in "May 18" format
     */
    public String getHandsOffDate(String strDate) {
        String[] arrFormat = strDate.split(" ");
        String[] numericPart = arrFormat[1].split("/");

        String month = MONTH[Integer.parseInt(numericPart[0].trim()) - 1];
        // The day keeps its input text, unlike the header methods: "Mon 05/08" gives "May 08".
        return month.substring(0, 3) + " " + numericPart[1];

    }

    /**
     * @param strDate receive Date in YYYY-MM-DD format
     * @return convert in date object
     */
    public Date convertInDateObject(String strDate) {
        String[] arrFormat = strDate.split("-");

        SimpleDateFormat formater2 = new SimpleDateFormat(strDate);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        // If parsing fails, the cleared calendar is returned and resolves to the start of the
        // epoch in the default zone.
        calendar.clear();
        calendar.setTimeZone(calendar.getTimeZone());
        try {
            calendar.setTime(df.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTime();
    }

    /**
     * @param datetime yyyy-MM-dd HH:mm:ss convert to "h a"
     * @return the hour with am/pm, or null on failure
     */

    public String getOnlyHourMinut(String datetime) {
        String s = null;
        try {

            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date d = f1.parse(datetime);

            SimpleDateFormat f2 = new SimpleDateFormat("h a");

            s = f2.format(d);
        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * @param strDate received string date in yyyy-MM-dd HH:mm:ss format
     * @return convert to Calender object
     */
    public Calendar convertInCalendarObject(String strDate) {

        SimpleDateFormat formater2 = new SimpleDateFormat(strDate);
        // "HH" reads the 0-23 hour, so "12:30:00" parses as half past noon.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeZone(calendar.getTimeZone());
        try {
            calendar.setTime(df.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * @param strDate received string date in yyyy-MM-dd HH:mm:ss format
     * @return convert to Calender object
     */
    public Calendar convertInCalendarObjectForTimeDifference(String strDate) {

        SimpleDateFormat formater2 = new SimpleDateFormat(strDate);
        // "HH" reads the 0-23 hour, so "13:45:00" parses as 13:45.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeZone(calendar.getTimeZone());
        try {
            calendar.setTime(df.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * @param calendar calendar object
     * @return the hour in "h a" format
     */
    public String getCalanderAm_Pm_Time(Calendar calendar) {
        String _StrDT = "";
        try {
            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatted in the calendar's own zone, then reparsed and reformatted in the default
            // zone, so the result shows the calendar's wall-clock hour.
            f1.setTimeZone(calendar.getTimeZone());
            String date1 = f1.format(calendar.getTime());
            _StrDT = getOnlyHourMinut(date1);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return _StrDT;
    }

    /**
     * @param datetime yyyy-MM-dd HH:mm:ss convert to "h a"
     * @return the hour with am/pm, or null on failure
     */

    public String getOnlyHour(String datetime) {
        String s = null;
        try {

            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date d = f1.parse(datetime);

            SimpleDateFormat f2 = new SimpleDateFormat("h a");

            // Same output as getOnlyHourMinut: hour and marker only, e.g. "1 PM".
            s = f2.format(d);
        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * @param datetime yyyy-MM-dd HH:mm:ss convert to minutes
     * @return the minute, or null on failure
     */

    public String getOnlyMinute(String datetime) {
        String s = null;
        try {

            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date d = f1.parse(datetime);

            // "m" is unpadded: 14:05 gives "5", not "05".
            SimpleDateFormat f2 = new SimpleDateFormat("m");

            s = f2.format(d);
        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * @param strDate received string date in yyyy-MM-dd HH:mm:ss format
     * @return converted Date object
     */
    public Date convertDate(String strDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Parses through convertInCalendarObject.
        return convertInCalendarObject(strDate).getTime();
    }

    /**
     * @param strDate received string date in yyyy-MM-dd HH:mm:ss format
     * @return converted Date object
     */
    public Date convertDateForCalendarUI(String strDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Parses through the "HH"-based variant, so afternoon hours keep their 24-hour value.
        return convertInCalendarObjectForTimeDifference(strDate).getTime();
    }

    /**
     * @param time long time format
     * @return Calendar set to the given time
     */
    public Calendar convertLongToCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * @param datetime yyyy-MM-dd HH:mm:ss convert to "h:m a"
     * @return the time, or null on failure
     */

    public String getHourMinute(String datetime) {
        String s = null;
        try {

            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date d = f1.parse(datetime);

            // "h:m a" leaves minutes unpadded: 14:05 gives "2:5 PM".
            SimpleDateFormat f2 = new SimpleDateFormat("h:m a");

            s = f2.format(d);
        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * @param datetime yyyy-MM-dd HH:mm:ss convert to "h:mm a"
     * @return the time, or null on failure
     */

    public String getHourMinuteForTodo(String datetime) {
        String s = null;
        try {

            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date d = f1.parse(datetime);

            // "h:mm a" pads minutes: 14:05 gives "2:05 PM".
            SimpleDateFormat f2 = new SimpleDateFormat("h:mm a");

            s = f2.format(d);


        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * @param datetime yyyy-MM-dd HH:mm:ss convert to "h:mma"
     * @return the time, or null on failure
     */

    public String getHourMinuteForCalendarDisplay(String datetime) {
        String s = null;
        try {

            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date d = f1.parse(datetime);

            // No space before the marker: 14:05 gives "2:05PM".
            SimpleDateFormat f2 = new SimpleDateFormat("h:mma");

            s = f2.format(d);


        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * @param calendar calendar
     * @return return toDate string with HH:MM:SS format
     */
    public String getCalanderToDateStringFormat(Calendar calendar) {
        String _StrDT = "";
        try {
            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Uses the calendar's own zone rather than the device default, so the string shows the
            // calendar's wall-clock time.
            f1.setTimeZone(calendar.getTimeZone());
            _StrDT = f1.format(calendar.getTime());
        } catch (Exception e) {
            e.getStackTrace();
        }
        return _StrDT;
    }

    /**
     * @param date YYYY-MM-DD
     * @return Date object
     */
    public Date getYYYY_MM_DD_FormatDate(String date) {
        // Returns null when the text does not parse; lenient parsing rolls out-of-range days into
        // the next month.
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            //convert from string to date
            date1 = df2.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    /**
     * @param datetime yyyy-MM-dd HH:mm:ss
     *                 get hour of a day in date object
     * @return Date truncated to the hour, or null on failure
     */
    public Date getOnlyHourOfDay(String datetime) {
        Date date = null;
        try {
            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date d = f1.parse(datetime);

            // Formatting to "yyyy-MM-dd HH" and parsing back drops minutes and seconds: 13:45:30
            // becomes 13:00:00 on the same day.
            SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd HH");
            String _StrDT = f2.format(d);
            date = f2.parse(_StrDT);
        } catch (Exception ignored) {

        }
        return date;
    }
}
