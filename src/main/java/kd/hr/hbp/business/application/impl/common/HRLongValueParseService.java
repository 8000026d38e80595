/*
 * Singleton that turns a number or numeric text into a Long: numbers are truncated by longValue,
 * and null or blank text gives 0. Other text is trimmed and parsed, so " 42 " gives 42, while
 * "4.2" throws NumberFormatException.
 */
package kd.hr.hbp.business.application.impl.common;

/**
 * 把数字或数字文本转为long，null或空白为0
 */
public class HRLongValueParseService {

    private static final HRLongValueParseService INSTANCE = new HRLongValueParseService();

    public static HRLongValueParseService getInstance() {
        return INSTANCE;
    }

    public Long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().isBlank()) {
            return 0L;
        }
        return Long.parseLong(value.toString().trim());
    }
}
