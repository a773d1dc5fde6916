/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 */
package com.mds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class mdsDateTime {

    public static String getNowDateTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 將 date 移動 days 天
     */
    public static String getDateDiff_ForDay(String pattern, String date, int days) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(date));
        cal.add(Calendar.DATE, days);
        return sdf.format(cal.getTime());
    }

    /**
     * d1 到 d2 的天數(yyyyMMdd)
     */
    public static int computerDiffDate(String d1, String d2) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return (int) TimeUnit.MILLISECONDS.toDays(sdf.parse(d2).getTime() - sdf.parse(d1).getTime());
    }
}
