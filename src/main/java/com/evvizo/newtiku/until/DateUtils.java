/*
 * Turns timestamps into short relative-age labels: a whole count of seconds, minutes, hours or
 * days before now, with a Chinese suffix. An age of three days or more, or one that is not
 * positive, falls back to a plain year-month-day date. formatTimeAgo parses a Date.toString-style
 * string in the US locale, formatTimeAgoFromSeconds takes Unix seconds as text, and formatDate
 * renders Unix seconds as a date only.
 */
package com.evvizo.newtiku.until;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
public static String formatTimeAgo(String dateStr){
	String agots = null;
	Date nowdate = new Date();

	SimpleDateFormat sdf1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	try {
		Date d1 = sdf1.parse(dateStr);
		SimpleDateFormat sdf1ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting and reparsing at second resolution drops the milliseconds of the parsed
		// instant.
		Date d = sdf1ff.parse(sdf1ff.format(d1));
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - d.getTime();// 这样得到的差值是毫秒级别
		// Bands are tested in order on whole units from integer division. For example, diff =
		// 5,400,000 ms gives 5400 s, which fails the seconds band; 90 minutes fails the minutes
		// band; 1 hour passes, so the result is "1" plus the hours suffix.
		if( (diff/1000)>0 && (diff/1000)<60) {
			agots = (diff/1000)+"秒前";
		}else if(((diff/1000)/60)>0 && ((diff/1000)/60)<60){
			agots = ((diff/1000)/60)+"分钟前";
		}else if(((diff/1000)/3600)>0 && ((diff/1000)/3600)<24){
			agots = ((diff/1000)/3600)+"小时前";
		}else if(((diff/1000)/86400)>0 && ((diff/1000)/86400)<3){
			agots = ((diff/1000)/86400)+"天前";
		}else{
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd");
			agots = sd1.format(d);

		}

	} catch (ParseException e) {
		// When parsing fails, the trace is printed and null is returned.
		e.printStackTrace();
	}

	return agots;
}

	public static String formatTimeAgoFromSeconds(String secondstime){
		String agots = null;

		SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis();
		// Each branch parses secondstime again, so non-numeric input throws NumberFormatException.
		// An age of exactly 0 s gives the just-now label, and negative ages reach the date branch.
		if( ((diff-Long.parseLong(secondstime)*1000)/1000)==0) {
			agots = "刚刚";
		}else if( ((diff-Long.parseLong(secondstime)*1000)/1000)>0 && ((diff-Long.parseLong(secondstime)*1000)/1000)<60) {
			agots = ((diff-Long.parseLong(secondstime)*1000)/1000)+"秒前";
		}else if(((diff-Long.parseLong(secondstime)*1000)/1000/60)>0 && ((diff-Long.parseLong(secondstime)*1000)/1000/60)<60){
			agots = ((diff-Long.parseLong(secondstime)*1000)/1000/60)+"分钟前";
		}else if(((diff-Long.parseLong(secondstime)*1000)/1000/3600)>0 && ((diff-Long.parseLong(secondstime)*1000)/1000/3600)<24){
			agots = ((diff-Long.parseLong(secondstime)*1000)/1000/3600)+"小时前";
		}else if(((diff-Long.parseLong(secondstime)*1000)/1000/86400)>0 && ((diff-Long.parseLong(secondstime)*1000)/1000/86400)<3){
			agots = ((diff-Long.parseLong(secondstime)*1000)/1000/86400)+"天前";
		}else{
			sd1 = new SimpleDateFormat("yyyy-MM-dd");
			now.setTimeInMillis(Long.parseLong(secondstime)*1000);
			agots = sd1.format(now.getTime());

		}

		return agots;
	}

	public static String formatDate(String dateStr){
		SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd");    ///参数是秒级别的

		Long.valueOf(dateStr);

		// Integer.parseInt limits input to the int range. The 1000L multiplier does the
		// seconds-to-milliseconds step in long arithmetic, so it cannot overflow int.
		return sd1.format(new Date(Integer.parseInt(dateStr)*1000L));
	}
}
