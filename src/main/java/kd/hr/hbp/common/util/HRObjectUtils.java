/*
 * Emptiness test delegated to commons-lang ObjectUtils.isEmpty; blank text such as " " is not
 * empty.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 对象工具
 */
public class HRObjectUtils {

    /**
     * null、空文本、空集合、空Map或空数组
     */
    public static boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }
}
