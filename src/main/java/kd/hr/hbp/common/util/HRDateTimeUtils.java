/*
 * Date text helpers on a fixed yyyy-MM-dd pattern. Each call builds its own SimpleDateFormat, so
 * concurrent calls share no formatter state. Parsing and formatting use the JVM's default zone.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具：文本日期为yyyy-MM-dd；用户的日期格式也是yyyy-MM-dd（平台替身没有用户设置）
 */
public class HRDateTimeUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static Date parseDate(String text) throws ParseException {
        // Lenient parsing: trailing text after a date is ignored, and out-of-range parts roll
        // over, e.g. 2025-02-30 becomes 2025-03-02.
        return new SimpleDateFormat(DATE_PATTERN).parse(text);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static SimpleDateFormat getUserSettingFormat() {
        return new SimpleDateFormat(DATE_PATTERN);
    }

    /**
     * 文本日期按用户的日期格式输出，无法解析时原样返回
     */
    public static String formatUserSettingFromString(String text) {
        // Parsed text comes back normalised, e.g. 2025-1-5 returns as 2025-01-05.
        try {
            return formatUserSettingFromDate(parseDate(text));
        } catch (ParseException e) {
            return text;
        }
    }

    public static String formatUserSettingFromDate(Date date) {
        return getUserSettingFormat().format(date);
    }
}
