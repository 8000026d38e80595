/*
 * Singleton holding the basic date checks for one his-model row. The start is required; the end is
 * required or defaulted; the start may not follow the end; and the end may not pass 2999-12-31.
 * Checks run in that order, and the first failure returns as an error; on success the result
 * carries the range with the defaulted end.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.domain.model.newhismodel.EffStartEndDateBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisValidateRespBo;

/**
 * HIS模型生效日期的通用校验
 */
public class HisValidateService {

    private static final HisValidateService INSTANCE = new HisValidateService();

    /**
     * 最大失效日期 2999-12-31
     */
    private static final Date MAX_END_DATE = Date.from(LocalDate.of(2999, 12, 31)
            .atStartOfDay(ZoneId.systemDefault()).toInstant());

    public static HisValidateService getInstance() {
        return INSTANCE;
    }

    /**
     * 没有生效日期字段的实体无需校验，返回null
     *
     * @param checkEndDate 失效日期是否必填，否则为空时视为2999-12-31
     */
    public HisValidateRespBo commonValidate(DynamicObject dy, Date effStartDate, Date effEndDate, boolean checkEndDate) {
        // Only the presence of the bsed property is read from the row; the dates come from the
        // arguments.
        if (!dy.getDataEntityType().getProperties().containsKey("bsed")) {
            return null;
        }
        if (effStartDate == null) {
            return HisValidateRespBo.error(ResManager.loadKDString("生效日期不能为空。",
                    "HisValidateService_0", "hrmp-hbp-business"));
        }
        Date endDate = effEndDate;
        if (endDate == null) {
            if (checkEndDate) {
                return HisValidateRespBo.error(ResManager.loadKDString("失效日期不能为空。",
                        "HisValidateService_1", "hrmp-hbp-business"));
            }
            // With checkEndDate false, a null end becomes 2999-12-31, which then passes the
            // maximum check.
            endDate = MAX_END_DATE;
        }
        // Equal start and end pass, so a one-day range is allowed.
        if (effStartDate.after(endDate)) {
            return HisValidateRespBo.error(ResManager.loadKDString("生效日期不能晚于失效日期。",
                    "HisValidateService_2", "hrmp-hbp-business"));
        }
        // Reached only when the start is not after the end, e.g. 2025-01-01 to 3000-01-01 fails
        // here.
        if (endDate.after(MAX_END_DATE)) {
            return HisValidateRespBo.error(ResManager.loadKDString("失效日期不能晚于2999-12-31。",
                    "HisValidateService_3", "hrmp-hbp-business"));
        }
        return new HisValidateRespBo(false, null, new EffStartEndDateBo(effStartDate, endDate), null, null, null);
    }
}
