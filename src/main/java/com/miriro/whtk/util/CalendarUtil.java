/*
 * Builds the one-hour cells for a day's calendar strip and reshapes date-keyed maps of home-list
 * entries into calendar entries. getHourListToDisplay picks a start and a cell count from a day's
 * first and last entries. It hands them to one of two getHourCells builders, each of which returns
 * TimeBeans one hour apart with a lowercase display string. gethoursForCalUI and
 * calculateEndTimeOverLap add cells beyond the default 16 when the last entry falls in or after
 * the final cell. getAppointmentListWithStartAndEndTime merges entries that share an id into one
 * bean with start, end and duration, while getToDoList keeps only to-do entries and stamps their
 * start time.
 */
package com.miriro.whtk.util;

import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.beans.TimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class CalendarUtil {


    /**
     * Default number of one-hour cells; the range grows past it only when the entries need more
     * room.
     */
    private final int FIXED_HOUR_CELL = 16;

    /**
     * Converter used by getPickOfAPPT and getToDoList; most other methods create their own local
     * TimeUtil instead.
     */
    private TimeUtil timeUtil;

    public CalendarUtil() {
        timeUtil = new TimeUtil();
    }

    /**
     * Reads only rowItem's first and last elements and treats them as the day's earliest and
     * latest entries, so the list must not be empty. Today starts two hours before now with 16
     * cells. A span under one hour, or one whose timeDifference hour count is 16 or less, goes
     * through gethoursForCalUI. A longer span gets one cell per hour, from an hour before the
     * first entry to an hour after the last.
     */
    public List<TimeBean> getHourListToDisplay(List<HomePageListBean> rowItem) {

        TimeUtil timeUtil = new TimeUtil();


        List<TimeBean> listTime;


        listTime = new ArrayList<>(FIXED_HOUR_CELL);

        HomePageListBean homePageListFirstItem = rowItem.get(0);
        HomePageListBean homePageListLastItem = rowItem.get(rowItem.size() - 1);
        List<Integer> timeInterval;

        long currentTimeMilli = System.currentTimeMillis();


        // For today the entries' times are ignored and the start is not rounded to a whole hour,
        // so the cells keep the current minute offset.
        if (homePageListFirstItem.isTodayDate) {

            long  startTimeInMillisecond;
            startTimeInMillisecond = currentTimeMilli;

            // Current   Time - 2 hr
            startTimeInMillisecond = startTimeInMillisecond - TimeUnit.HOURS.toMillis(2);
            listTime = getHourCells(startTimeInMillisecond, FIXED_HOUR_CELL, "");

        } else {

            // span between the first and the last item of the day

            long startDate = timeUtil.convertInCalendarObjectForTimeDifference(homePageListFirstItem.timing).getTimeInMillis();
            long endDate = timeUtil.convertInCalendarObjectForTimeDifference(homePageListLastItem.timing).getTimeInMillis();

            // getDifference(long, long) folds whole days into the hour count, so 0 here means the
            // two entries are less than one hour apart in either direction.
            timeInterval = getDifference(startDate, endDate);

            if (timeInterval.get(0) == 0) {
                // there is no interval
                listTime = gethoursForCalUI(timeUtil, FIXED_HOUR_CELL, homePageListFirstItem, currentTimeMilli, homePageListLastItem);

            } else {

                // check that all appointment are with 16 hrs

                List<Integer> listMinuteHour = timeDifference(homePageListFirstItem.timing, homePageListLastItem.timing);

                if (listMinuteHour.get(0) > FIXED_HOUR_CELL) {

                    // first appointment and last appointment is greater than 16 hrs duration .

                    // show appointment start 1 hr before up to 1 hr latter to appointment end timing
                    long startTimeInMillisecond = startDate;
                    long lastTimeInMillisecond = endDate;

                    // left over first appt time in minute
                    int lefOverMinuteFirstAppt = Integer.parseInt(timeUtil.getOnlyMinute(homePageListFirstItem.timing));
                    // left shift of 1 hr and left over minute

                    startTimeInMillisecond = startTimeInMillisecond - (TimeUnit.HOURS.toMillis(1) + (TimeUnit.MINUTES.toMillis(lefOverMinuteFirstAppt)));

                    // right 1 hr shift

                    lastTimeInMillisecond = lastTimeInMillisecond + TimeUnit.HOURS.toMillis(1);


                    timeInterval = getDifference(startTimeInMillisecond, lastTimeInMillisecond);

                    //hr
                    timeInterval.get(0);

                    // One more than the whole hours, so the hour that contains the end point also
                    // gets a cell.
                    int numberOfHour = timeInterval.get(0) + 1;

                    listTime = getHourCells(startTimeInMillisecond, numberOfHour, homePageListFirstItem.timing);

                } else {


                    // timing diff not more than 16 hrs, so show the fixed number of cells, extended to the last item


                    listTime = gethoursForCalUI(timeUtil, FIXED_HOUR_CELL, homePageListFirstItem, currentTimeMilli, homePageListLastItem);


                }

            }

        }


        return listTime;

    }


    /**
     * Returns startTimeInMillisecond unchanged unless the current time is earlier than the first
     * entry. In that case it formats now as a date string and returns getCalendarStartTime of it,
     * the start of the hour before now.
     */
    private long getCellHoursForCurrentDate(TimeUtil timeUtil, HomePageListBean homePageListFirstItem, long currentTimeMilli, long startTimeInMillisecond) {


        // if current time is before the first item, start from the current time

        Calendar currentCal = timeUtil.convertLongToCalendar(currentTimeMilli);
        Calendar appTOdoStartCal = timeUtil.convertInCalendarObject(homePageListFirstItem.timing);

        String currentTimeStrFormat = "";

        if (currentCal.getTime().compareTo(appTOdoStartCal.getTime()) < 0) {

            //if Current Calender is less than item's Calender then use Date to find

            currentTimeStrFormat = timeUtil.getCalanderToDateStringFormat(currentCal);
            startTimeInMillisecond = getCalendarStartTime(currentTimeStrFormat);


        }


        return startTimeInMillisecond;
    }


    /**
     * Builds at least numberOfHour cells, with the first cell one hour before the anchor rounded
     * down to its hour. The anchor is the first entry's timing or, when isTodayAlreadyExist is set
     * and now is earlier than that entry, the current time. When the last entry is at or after the
     * final cell, cells are added so it lands inside the range with one cell after it.
     */
    private List<TimeBean> gethoursForCalUI(TimeUtil timeUtil, int numberOfHour, HomePageListBean homePageListFirstItem, long currentTimeMilli, HomePageListBean homePageListLastItem) {


        List<TimeBean> hours;

        if (homePageListFirstItem.isTodayAlreadyExist) {


            Calendar currentCal = timeUtil.convertLongToCalendar(currentTimeMilli);
            Calendar appTOdoStartCal = timeUtil.convertInCalendarObjectForTimeDifference(homePageListFirstItem.timing);

            String currentTimeStrFormat = homePageListFirstItem.timing;

            if (currentCal.getTime().compareTo(appTOdoStartCal.getTime()) < 0) {

                //if Current Calender is less than item's Calender then use Date to find

                currentTimeStrFormat = timeUtil.getCalanderToDateStringFormat(currentCal);

            }

            // This is the start of the last of numberOfHour cells, counted from where the cells
            // start. With the first item at 09:15 and 16 cells, it is 08:00 plus 15 h, which is 23:00.
            long endTime = calculateEndTimeOverLap(currentTimeStrFormat, numberOfHour);

            Calendar appTOdoEndCal = timeUtil.convertInCalendarObjectForTimeDifference(homePageListLastItem.timing);

            int i;
            // If the last item is at or after the start of the final cell, cells are added up to
            // one past the last item's hour. A last item at 23:00 in the example gives 17 cells.
            if (appTOdoEndCal.getTimeInMillis() >= endTime) {

                //  last item reaches the final cell, so add hours through it and one more

                i = numberOfHour + 1 + (int) TimeUnit.MILLISECONDS.toHours(appTOdoEndCal.getTimeInMillis() - endTime);
            } else {
                i = numberOfHour;
            }


            hours = getHourCells(currentTimeStrFormat, i);

        } else {
            // Same counting rule as above, but anchored on the first entry's timing whatever the
            // current time.
            long endTime = calculateEndTimeOverLap(homePageListFirstItem.timing, numberOfHour);

            Calendar appTOdoEndCal = timeUtil.convertInCalendarObjectForTimeDifference(homePageListLastItem.timing);

            int i;
            // Example: anchor 09:15 gives a first cell at 08:00 and endTime 23:00. A last entry 1
            // h 40 m past endTime gives i = 16 + 1 + 1 = 18, so the cells run 08:00 through 01:00.
            if (appTOdoEndCal.getTimeInMillis() >= endTime) {

                //  last item reaches the final cell, so add hours through it and one more

                i = numberOfHour + 1 + (int) TimeUnit.MILLISECONDS.toHours(appTOdoEndCal.getTimeInMillis() - endTime);
            } else {
                i = numberOfHour;
            }
            hours = getHourCells(homePageListFirstItem.timing, i);

        }

        return hours;

    }


    /**
     * Returns numberOfHour beans one hour apart, starting one hour before timing rounded down to
     * its hour, so 09:15 gives 08:00, 09:00, 10:00 and on. A zero or negative count gives an empty
     * list.
     */
    private List<TimeBean> getHourCells(String timing, int numberOfHour) {

        TimeUtil timeUtil = new TimeUtil();

        long startTimeInMillisecond = getCalendarStartTime(timing);

        // One Calendar is reused for every cell; this works because each bean takes its String and
        // long out of it before the next setTimeInMillis.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        List<TimeBean> hours = new ArrayList<>();

        for (int i = 0; i < numberOfHour; i++) {

            TimeBean timeBean = new TimeBean();

            //  Time Calendar wrt timing and number of hour
            calendar.setTimeInMillis(startTimeInMillisecond + (TimeUnit.HOURS.toMillis(1) * i));

            timeBean.displayString = timeUtil.getCalanderAm_Pm_Time(calendar).toLowerCase();
            timeBean.time = calendar.getTimeInMillis();
            hours.add(timeBean);


        }// End For

        return hours;

    }


    /**
     * Returns the start of the last cell in a numberOfHour-cell range, using the same first-cell
     * rule as getHourCells so the two agree on where cells fall. A count of 1 returns the first
     * cell itself.
     */
    private long calculateEndTimeOverLap(String timing, int numberOfHour) {

        TimeUtil timeUtil = new TimeUtil();

        long startTimeInMillisecond = getCalendarStartTime(timing);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTimeInMillis(startTimeInMillisecond + (TimeUnit.HOURS.toMillis(1) * (numberOfHour - 1)));
        return calendar.getTimeInMillis();


    }


    /**
     * Unlike the String-based builder, it starts exactly at startTime with no rounding and creates
     * a fresh Calendar for each cell.
     */
    private List<TimeBean> getHourCells(long startTime, int numberOfHour, String date) {

        long startTimeInMillisecond;
        TimeUtil timeUtil = new TimeUtil();

        startTimeInMillisecond = startTime;


        List<TimeBean> hours = new ArrayList<>();

        for (int i = 0; i < numberOfHour; i++) {

            TimeBean timeBean = new TimeBean();

            Calendar calendar = Calendar.getInstance();
            calendar.clear();

            calendar.setTimeInMillis(startTimeInMillisecond + TimeUnit.HOURS.toMillis(1) * i);


            // for display purpose
            timeBean.displayString = timeUtil.getCalanderAm_Pm_Time(calendar).toLowerCase();
            timeBean.time = calendar.getTimeInMillis();
            hours.add(timeBean);


        }// End For


        return hours;

    }

    /**
     * Start of the hour before the one that contains timing, found by subtracting one hour plus
     * the minute field; 14:45 gives 13:00. Seconds and milliseconds from parsing are kept as they
     * are.
     */
    public long getCalendarStartTime(String timing) {


        TimeUtil timeUtil = new TimeUtil();

        Calendar calendar = timeUtil.convertInCalendarObjectForTimeDifference(timing);

        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR);

        // subtract hr + min offset..

        long hr = TimeUnit.HOURS.toMillis(1);
        long minInMillisec = TimeUnit.MINUTES.toMillis(minute);


        long minusHours = hr + minInMillisec;

        long startTimeInMillisecond = calendar.getTimeInMillis() - minusHours;


        return startTimeInMillisecond;
    }

    /**
     * Adds exactly one hour and keeps the minutes, so 09:15 gives 10:15 rather than a whole hour.
     */
    public long getCalendarEndTime(String timing) {


        TimeUtil timeUtil = new TimeUtil();

        Calendar calendar = timeUtil.convertInCalendarObjectForTimeDifference(timing);

        int hour = calendar.get(Calendar.HOUR);

        long plusHours = TimeUnit.HOURS.toMillis(1);

        // add hr offset..

        long endTimeInMillisecond = calendar.getTimeInMillis() + plusHours;

        return endTimeInMillisecond;


    }


    public Map<Date, List<HomePageListBean>> getAppointmentListWithStartAndEndTime(Map<Date, List<HomePageListBean>> mHomeTableDateWise) {

        List<HomePageListBean> listBeanDateWise;

        List<HomePageListBean> listBeanDateWiseTemp;

        listBeanDateWise = new ArrayList<>();


        Set<Date> keys = mHomeTableDateWise.keySet();
        Iterator<Date> i = keys.iterator();
        Date dateObj;


        Map<Date, List<HomePageListBean>> updatedHomeTableDateWise = new TreeMap<>(new SortDate());


        while (i.hasNext()) {
            dateObj = i.next();

            // Works on a copy so that getPickOfAPPT can remove matched partner entries without
            // changing the caller's lists.
            listBeanDateWiseTemp = new ArrayList<>(mHomeTableDateWise.get(dateObj));


            if (listBeanDateWiseTemp != null && listBeanDateWiseTemp.size() > 0) {


                List<HomePageListBean> updateListForCalendar = new ArrayList<>();

                for (int indexItem = 0; indexItem < listBeanDateWiseTemp.size(); indexItem++) {
                    HomePageListBean bean = listBeanDateWiseTemp.get(indexItem);


                    // type must be non-null, since equals is called on it. A partner removed by
                    // getPickOfAPPT always sat after indexItem, so the current position does not
                    // shift and the loop never visits that partner.
                    if (!bean.type.equals("todo")) {


                        HomePageListBean homePageListBean = getPickOfAPPT(listBeanDateWiseTemp, bean, indexItem);


                        updateListForCalendar.add(homePageListBean);

                    }
                }


                if (updateListForCalendar != null && updateListForCalendar.size() > 0) {
                    updatedHomeTableDateWise.put(dateObj, updateListForCalendar);

                }

            }
        }

        return updatedHomeTableDateWise;

    }


    /**
     * Copies dropOffBean and searches only later positions for the first entry with the same id.
     * The earlier entry becomes the start and the later one the end, whatever their ePersonCat.
     * Example: entries at 09:00 and 15:30 with one id give startTiming 09:00, endTiming 15:30 and
     * a duration of 6 h 30 m.
     */
    private HomePageListBean getPickOfAPPT(List<HomePageListBean> listBeanDateWise, HomePageListBean dropOffBean, int index) {
        int i = index + 1;


        HomePageListBean temp = copyHomePageListBean(dropOffBean);

        if (i < listBeanDateWise.size()) {
            for (; i < listBeanDateWise.size(); i++) {

                HomePageListBean pickUpBean = listBeanDateWise.get(i);

                if (dropOffBean.id.equals(pickUpBean.id)) {

                    temp.startTiming = dropOffBean.timing;
                    temp.dropOff = dropOffBean.ePersonCat;
                    temp.pickUp = pickUpBean.ePersonCat;
                    temp.endTiming = pickUpBean.timing;
                    temp.caregiver_pickup_sameDay = pickUpBean.caregiver;

                    // duration
                    long startTime = timeUtil.convertInCalendarObjectForTimeDifference(dropOffBean.timing).getTimeInMillis();
                    long endTime = timeUtil.convertInCalendarObjectForTimeDifference(pickUpBean.timing).getTimeInMillis();

                    List<Integer> hourMinute = getDifference(startTime, endTime);

                    temp.appt_duration_Hour = hourMinute.get(0);
                    temp.appt_duration_Minute = hourMinute.get(1);

                    // Removing the partner here keeps it from being turned into a second calendar
                    // entry by the caller's loop.
                    listBeanDateWise.remove(i);
                    return temp;

                }
            }
        }


        // No partner found: an entry whose ePersonCat is "drop" keeps only a start, any other
        // keeps only an end, and the missing side is set to empty strings. ePersonCat must be
        // non-null.
        if (dropOffBean.ePersonCat.equals("drop")) {
            temp.startTiming = dropOffBean.timing;
            temp.dropOff = dropOffBean.ePersonCat;
            temp.pickUp = "";
            temp.endTiming = "";
        } else {
            temp.startTiming = "";
            temp.dropOff = "";
            temp.pickUp = dropOffBean.ePersonCat;
            temp.endTiming = dropOffBean.timing;
        }
        return temp;

    }

    private HomePageListBean copyHomePageListBean(HomePageListBean dropoff) {

        HomePageListBean temp = new HomePageListBean();

        temp.type = dropoff.type;
        temp.creator = dropoff.creator;
        temp.iUserID = dropoff.iUserID;
        temp.iUserID_2 = dropoff.iUserID_2;
        temp.id = dropoff.id;
        temp.is_main = dropoff.is_main;
        temp.is_repeated = dropoff.is_repeated;
        temp.vTitle = dropoff.vTitle;
        temp.eRead = dropoff.eRead;
        temp.vLocation = dropoff.vLocation;
        temp.timing = dropoff.timing;
        temp.only_date = dropoff.only_date;
        temp.vChildID = dropoff.vChildID;
        temp.caregiver = dropoff.caregiver;
        temp.ePersonCat = dropoff.ePersonCat;
        temp.child_info = dropoff.child_info;
        temp.message = dropoff.message;
        temp.success = dropoff.success;
        temp.headerdate = dropoff.headerdate;
        temp.isDateHeader = dropoff.isDateHeader;
        temp.childDetailBeanList = dropoff.childDetailBeanList;

        temp.childView = dropoff.childView;
        temp.control = dropoff.control;
        temp.view_Info = dropoff.view_Info;

        temp.isLeftSwipe = dropoff.isLeftSwipe;
        temp.isTODOChecked = dropoff.isTODOChecked;
        temp.startTiming = dropoff.startTiming;
        temp.endTiming = dropoff.endTiming;
        temp.dropOff = dropoff.dropOff;
        temp.pickUp = dropoff.pickUp;
        temp.appt_duration_Hour = dropoff.appt_duration_Hour;
        temp.appt_duration_Minute = dropoff.appt_duration_Minute;

        temp.isTodayDate = dropoff.isTodayDate;
        temp.isTodayAlreadyExist = dropoff.isTodayAlreadyExist;

        temp.horizontalScrollView = dropoff.horizontalScrollView;
        temp.mainFrameLayout = dropoff.mainFrameLayout;

        temp.caregiver_pickup_sameDay = dropoff.caregiver_pickup_sameDay;


        return temp;
    }


    /**
     * Parses both strings with convertDateForCalendarUI and returns hours and minutes from
     * getDifference(Date, Date), which discards whole days.
     */
    public List<Integer> timeDifference(String startTime, String endTime) {
        TimeUtil timeUtil = new TimeUtil();

        Date dateStart = timeUtil.convertDateForCalendarUI(startTime);
        Date dateEnd = timeUtil.convertDateForCalendarUI(endTime);

        return getDifference(dateStart, dateEnd);
    }


    /**
     * Splits the span into days, hours, minutes and seconds but returns only [hours, minutes],
     * with whole days dropped: 26 h 45 m gives [2, 45]. Division truncates toward zero, so a span
     * of 90 minutes backwards gives [-1, -30].
     */
    public List<Integer> getDifference(Date startDate, Date endDate) {

        //milliseconds

        List<Integer> differenceTimeList = new ArrayList<>();

        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;


        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;


        differenceTimeList.add((int) (elapsedHours));
        differenceTimeList.add((int) (elapsedMinutes));

        return differenceTimeList;
    }

    /**
     * Same split as the Date version, except whole days are added back as 24 hours each: 26 h 45 m
     * gives [26, 45]. Seconds are dropped, and any span under one hour gives 0 hours.
     */
    public List<Integer> getDifference(long startDate,long endDate) {

        //milliseconds

        List<Integer> differenceTimeList = new ArrayList<>();

        long different = endDate -  startDate;

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;


        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        // whole days are counted as hours
        int elapsedDayInt = (int) elapsedDays;
        if(elapsedDayInt !=0){
            elapsedDayInt = (elapsedDayInt * 24);
        }

        differenceTimeList.add( (int) elapsedHours + elapsedDayInt );
        differenceTimeList.add((int) (elapsedMinutes));

        return differenceTimeList;
    }


    /**
     * Converts a duration into a length at cellH per hour and truncates the fraction. Example: 1 h
     * 20 m with cellH 45.5 gives 45.5 + 15.17 = 60.67, returned as 60.
     */
    public int getRectLength(int hour, int minute, float cellH) {

        float hourLen = hour * cellH;
        float minuteLen = (minute * cellH) / 60;

        float finalH = hourLen + minuteLen;

        return (int) finalH;
    }


    public Map<Date, List<HomePageListBean>> getToDoList(Map<Date, List<HomePageListBean>> mHomeTableDateWise) {
        List<HomePageListBean> listBeanDateWise;


        listBeanDateWise = new ArrayList<>();


        Set<Date> keys = mHomeTableDateWise.keySet();
        Iterator<Date> i = keys.iterator();
        Date dateObj;


        Map<Date, List<HomePageListBean>> todoDateWise = new TreeMap<>(new SortDate());


        while (i.hasNext()) {
            dateObj = i.next();


            listBeanDateWise = mHomeTableDateWise.get(dateObj);


            if (listBeanDateWise != null && listBeanDateWise.size() > 0) {


                List<HomePageListBean> updateListForCalendar = new ArrayList<>();

                for (int indexItem = 0; indexItem < listBeanDateWise.size(); indexItem++) {
                    HomePageListBean bean = listBeanDateWise.get(indexItem);


                    if (bean.type.equals("todo")) {

                        long startTime = timeUtil.convertInCalendarObjectForTimeDifference(bean.timing).getTimeInMillis();

                        bean.todoStartTime = startTime;
                        updateListForCalendar.add(bean);
                    }
                }

                todoDateWise.put(dateObj, updateListForCalendar);

            }
        }

        return todoDateWise;

    }
}
