/*
 * Static helpers that turn a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds, format
 * milliseconds with any pattern, and turn a millisecond span into a short Chinese "ago" label;
 * each call builds its own SimpleDateFormat.
 */
package com.yn.rebate.channel;

import com.torvovex.helper.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 日期字符串解析成毫秒，解析失败返回-1
	 */
	public static Long parseDate(String dateStr){
		long diff = -1; 
		try {
			// Any exception from parsing, such as text that does not match the pattern, leaves the
			// result at -1.
			diff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diff;
	}
	
	public static String formatTime(String strFormat,long time){
		
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		return sdf.format(new Date(0+time));
	}

	/**
	 * 格式化时间间隔（毫秒），超过一天返回空字符串
	 */
	public static String formatRelativeTime(long ts){
		long halfAnHour = 3 * 60 * 1000;
		long oneMinInMills = 60 * 1000;
		long oneHour = 60 * 60 * 1000;
		long oneDay = 24 * oneHour;
		long oneWeek = 30 * oneDay;
		long oneYear = oneWeek * 12;

		// 日期差
		long interval = ts;
		String famatStr = "";
		LogUtils.log(" interval "+formatTime(" yy-MM-dd HH:mm:ss",ts));
		if(interval<oneMinInMills){
			famatStr = interval/1000+"秒前";
		}else if(oneMinInMills<=interval && interval<=oneHour){
			famatStr = interval/oneMinInMills+"分钟前";
		}else if(oneHour< interval && interval<=oneDay){
			// Example: 5400000 ms gives 1小时30分钟前; exactly 3600000 ms takes the minute branch as
			// 60分钟前, and spans over one day keep the empty string.
			famatStr = interval/oneHour + "小时"+interval%oneHour/oneMinInMills+"分钟前";
		}
		LogUtils.log("famatStr "+famatStr);

		return famatStr;
	}
}
