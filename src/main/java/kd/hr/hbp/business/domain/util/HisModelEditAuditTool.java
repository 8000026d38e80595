/*
 * Decides audit need from the entity's shape alone: an entity with a status property needs audit,
 * whatever the row values.
 */
package kd.hr.hbp.business.domain.util;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * HIS模型编辑的审核
 */
public class HisModelEditAuditTool {

    /**
     * 有审核状态字段的实体，其版本需经审核
     */
    public static boolean getNeedAuditForOp(IDataEntityType dataEntityType) {
        return dataEntityType.getProperties().containsKey("status");
    }
}
