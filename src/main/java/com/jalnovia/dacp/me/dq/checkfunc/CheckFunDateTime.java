/*
 * Static checks that a timestamp is at or before a cut-off, given either as a time of day or as a
 * day of the month plus a time. They return maps with result, remark and curval, where curval is
 * the timestamp formatted as yyyy-MM-dd HH:mm:ss. The Object overloads cast to Date and delegate.
 * main runs both forms on the current time and prints the results.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckFunDateTime {

    public static void main(String[] args) {
        Date date = new Date();
        Map result = compareDateTime(date,"13:59");
        System.out.println(result);

        Map resultByDay = compareDateTime(date,"15:12","M11");
        System.out.println(resultByDay);
    }

    public static Map compareDateTime(Object inDatetime,String str) {
        try{
            // A value that is not a Date throws ClassCastException, which is caught and reported
            // as "cfgerror" together with the inputs.
            return compareDateTime((Date)inDatetime, str);
        }catch(Exception e) {
            e.printStackTrace();
            return makeResultMap("cfgerror", "NumberCompare,变量转换出错,"+e.getMessage(),inDatetime + ";" + str);
        }
    }
    public static Map compareDateTime(Date temptime, String str) {
        // ":00" is appended to "HH:mm", and only the hour and minute parts are parsed.
        str  += ":00";
        String result = "error";
        String remark = temptime+" > "+str;
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        try {
            Calendar calendar = Calendar.getInstance();
            // Date's hour and minute getters read the time in the default time zone.
            int hour = temptime.getHours();
            int minutes = temptime.getMinutes();
            String[] s = str.split(":");
            int inputHour = Integer.parseInt(s[0]);
            int inputMinutes = Integer.parseInt(s[1]);
            // Seconds are ignored: 13:59:45 against "13:59" is ok, because the minutes are equal.
            if(hour < inputHour) {
                result = "ok";
                remark = temptime + " < " + str;
            }else if(hour == inputHour) {
                if(minutes <= inputMinutes) {
                    result = "ok";
                    remark = temptime + " < " + str;
                }else {
                    result = "error";
                }
            }else {
                result = "error";
            }
        }catch(Exception e) {
            // On a parse failure the result stays "error" and the remark becomes the exception
            // message.
            remark = e.getMessage();
        }
        return makeResultMap(result, remark, formatter.format(temptime));
    }

    public static Map compareDateTime(Object inDateTime,String strTime, String mdate) {
        // Unlike the two-argument form, a failed cast propagates to the caller.
        return compareDateTime((Date)inDateTime, strTime, mdate);
    }
    public static Map compareDateTime(Date temptime, String str, String mdate) {
        boolean result = false;
        str  += ":00";
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        String remark = temptime+">"+mdate+" " + str;
        Calendar calendar = Calendar.getInstance();
        int day = temptime.getDate();
        int hour = temptime.getHours();
        int minutes = temptime.getMinutes();
        String[] s = str.split(":");
        // The first character of mdate is dropped and the rest is parsed as the day of the month,
        // so "M11" gives 11.
        int inputDay = Integer.parseInt(mdate.substring(1,mdate.length()));
        int inputHour = Integer.parseInt(s[0]);
        int inputMinutes = Integer.parseInt(s[1]);
        // Any earlier day of the month passes whatever the time; on the cut-off day, hour and
        // minute decide.
        if(day<inputDay) {
            result = true;
        }else if(day==inputDay) {
            if(hour < inputHour) {
                result = true;
                remark = temptime + "<" +mdate+" " + str;
            }else if(hour == inputHour) {
                if(minutes <= inputMinutes) {
                    result = true;
                    remark = temptime + "<" +mdate+" " + str;
                }else {
                    result = false;
                }
            }else {
                result = false;
            }
        }else if(day>inputDay){
            result = false;
        }
        if(result) {
            return makeResultMap("ok", remark, formatter.format(temptime));
        }else {
            return makeResultMap("error", remark, formatter.format(temptime));
        }
    }

    protected static Map<String, String> makeResultMap(String result, String remark, String curval) {
        Map<String, String>resultMap = new HashMap<String, String>();
        resultMap.put("result", result);
        resultMap.put("remark", remark);
        resultMap.put("curval", curval);
        return resultMap;
    }
}
