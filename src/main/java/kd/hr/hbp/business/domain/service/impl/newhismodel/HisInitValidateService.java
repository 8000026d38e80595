/*
 * Blocks changes on or after the boundary date while the current row's supplementary initial data
 * is incomplete. validInitNoComplete skips entities without an initstatus field and loads the row
 * whose id equals boId. It returns a formatted message when that row's initstatus is "0" and the
 * given start is on or after its bsed; every other case gives null.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 边界初始化数据补录的校验
 */
public class HisInitValidateService {

    private static final HisInitValidateService INSTANCE = new HisInitValidateService();

    public static HisInitValidateService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前数据的补录未完成（initstatus为"0"）时，不允许操作边界日期（当前数据的生效日期）及之后的版本
     *
     * @return 错误信息；实体没有初始化状态字段或无需拦截时为null
     */
    public String validInitNoComplete(Date effStartDate, String entityNumber, Long boId, IDataEntityType dataEntityType,
            String operation) {
        if (!dataEntityType.getProperties().containsKey("initstatus")) {
            return null;
        }
        DynamicObject current = new HRBaseServiceHelper(entityNumber).queryOriginalOne("initstatus,bsed", boId);
        // A missing row, or an initstatus other than "0" (null included), lets the operation
        // through.
        if (current == null || !"0".equals(current.getString("initstatus"))) {
            return null;
        }
        Date boundaryDate = current.getDate("bsed");
        // before is strict, so a start on the boundary day itself is blocked and only earlier
        // dates pass; a null start is not checked.
        if (effStartDate == null || effStartDate.before(boundaryDate)) {
            return null;
        }
        // The boundary date is shown in the user format, which is yyyy-MM-dd.
        return String.format(ResManager.loadKDString("边界初始化数据补录未完成，不允许操作边界日期%s及之后的数据。",
                "HisInitValidateService_0", "hrmp-hbp-business"), HRDateTimeUtils.formatUserSettingFromDate(boundaryDate));
    }
}
