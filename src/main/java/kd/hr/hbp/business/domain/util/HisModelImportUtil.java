/*
 * Names import modes by exact, case-sensitive text ("override", "overridenew") and builds a
 * per-user cache key suffix from the current request's user id.
 */
package kd.hr.hbp.business.domain.util;

import kd.bos.context.RequestContext;

/**
 * HIS模型引入
 */
public class HisModelImportUtil {

    public static boolean isOverride(String importType) {
        return "override".equals(importType);
    }

    public static boolean isOverrideNew(String importType) {
        return "overridenew".equals(importType);
    }

    /**
     * 引入缓存键的后缀：当前用户
     */
    public static String getImportCacheKeySuffix() {
        return String.valueOf(RequestContext.get().getCurrUserId());
    }
}
