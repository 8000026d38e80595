/*
 * Flags text holding an HTML tag, a javascript: scheme or an inline on-event attribute with at
 * least three letters after "on", ignoring case; null text is never flagged.
 */
package kd.hr.hbp.common.util;

import java.util.regex.Pattern;

/**
 * XSS攻击文本检查
 */
public class XSSCheckUtils {

    /**
     * HTML标签、javascript:地址或内联的on...=事件（事件名至少三个字母，如oncut）
     */
    private static final Pattern XSS_PATTERN = Pattern.compile(
            "<\\s*/?\\s*[a-z!][^>]*>|javascript\\s*:|(^|[\\s\"'/;])on[a-z]{3,}\\s*=", Pattern.CASE_INSENSITIVE);

    public static boolean checkXSS(String text) {
        return text != null && XSS_PATTERN.matcher(text).find();
    }
}
