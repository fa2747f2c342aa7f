/*
 * Formats, parses and subtracts dates, using the pattern yyyy/MM/dd HH:mm:ss unless another is
 * given. Bad input gives null instead of an exception.
 */
package base.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Description: 日期时间工具类,默认格式为"yyyy/MM/dd HH:mm:ss"
 */
public class DateTime {
	public static final String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/**
	 * 按默认格式输出日期,null返回null
	 */
	public static String format(Date dt) {
		if (dt == null)
			return null;
		// A new SimpleDateFormat is made per call because that class is not thread-safe to share.
		return new SimpleDateFormat(DEFAULT_FORMAT).format(dt);
	}

	/**
	 * 按默认格式解析日期,失败返回null
	 */
	public static Date getDate(String sDate) {
		return getStandDate(DEFAULT_FORMAT, sDate);
	}

	/**
	 * 按指定格式解析日期,失败返回null
	 */
	public static Date getStandDate(String sFormat, String sDate) {
		try {
			// A null sDate throws inside the try and so also yields null.
			return new SimpleDateFormat(sFormat).parse(sDate.trim());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 转换为数据库的时间戳
	 */
	public static Timestamp convertToLong(Date dt) {
		return new Timestamp(dt.getTime());
	}

	/**
	 * 两个日期的差(dtEnd-dtBegin),iUnit:0天,1小时,2分,3秒,4毫秒
	 */
	public static long diffDate(Date dtEnd, Date dtBegin, int iUnit) {
		long diff = dtEnd.getTime() - dtBegin.getTime();
		switch (iUnit) {
		case 0:
			// Integer division truncates toward zero: 36 hours gives 1 day and -36 hours gives -1.
			return diff / (24L * 3600 * 1000);
		case 1:
			return diff / (3600L * 1000);
		case 2:
			return diff / (60L * 1000);
		case 3:
			return diff / 1000;
		default:
			return diff;
		}
	}
}
