/*
 * Finds the date from which a personalised row's data is kept. queryPersonalDate loads the row
 * whose id is boId and treats it as personalised only when masterid is non-zero and differs from
 * id. It then loads that boid's stored history versions through HisCommonEntityRepository and
 * returns the earliest non-null start.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel.personal;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.business.domain.model.newhismodel.EffStartEndDateBo;
import kd.hr.hbp.business.domain.repository.HisCommonEntityRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 个性化数据
 */
public class HisPersonalCommonService {

    private static final HisPersonalCommonService INSTANCE = new HisPersonalCommonService();

    public static HisPersonalCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 维护个性化数据的日期：个性化数据（masterid非0且不等于id）最早的有效历史版本的生效日期
     *
     * @return 非个性化数据或没有有效历史版本时为null
     */
    public Date queryPersonalDate(String entityNumber, Object boId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject current = helper.queryOriginalOne("id,masterid", boId);
        // A masterid of 0, or one equal to id, marks a non-personalised row; e.g. id 100 with
        // masterid 100 gives null.
        if (current == null || current.getLong("masterid") == 0L || current.getLong("masterid") == current.getLong("id")) {
            return null;
        }
        // boId may be a number or numeric text; it is turned into a Long so it matches the map's
        // Long keys.
        Long parsedBoId = HRLongValueParseService.getInstance().parseLong(boId);
        List<EffStartEndDateBo> versions = HisCommonEntityRepository.getOldEffVersionsByBoId(helper,
                Collections.singleton(parsedBoId)).getOrDefault(parsedBoId, Collections.emptyList());
        // No versions, or only null starts, give null.
        return versions.stream().map(EffStartEndDateBo::getEffStartDate).filter(Objects::nonNull)
                .min(Date::compareTo).orElse(null);
    }
}
