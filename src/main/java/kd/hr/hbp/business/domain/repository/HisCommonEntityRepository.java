/*
 * Reads a his-model entity's stored versions through an HRBaseServiceHelper bound to that entity.
 * One query finds a boid's current row (iscurrentversion = "1"). The other loads history rows
 * (iscurrentversion = "0") whose status is to-be-effective, effective or invalid. It groups their
 * ranges by boid as EffStartEndDateBo objects, with the id set and the row index left at -1.
 */
package kd.hr.hbp.business.domain.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.EffStartEndDateBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;

/**
 * HIS模型的库中版本
 */
public class HisCommonEntityRepository {

    /**
     * 有效的版本状态：待生效、生效中、已失效
     */
    private static final List<String> EFF_STATUSES = Arrays.asList(EnumHisDataVersionStatus.TO_BE_EFFECT.getStatus(),
            EnumHisDataVersionStatus.EFFECTING.getStatus(), EnumHisDataVersionStatus.INVALIDED.getStatus());

    /**
     * boid的当前数据，没有时为null
     */
    public static DynamicObject getNonLineRelCurEffectingDy(HRBaseServiceHelper helper, Long boId) {
        DynamicObject[] rows = helper.queryOriginalArray("id,masterid,enable",
                new QFilter[]{new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", "1")});
        // When several rows match, the first returned is used, and the caller gets only id,
        // masterid and enable.
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 这些boid在库中的有效历史版本，按boid分组
     */
    public static Map<Long, List<EffStartEndDateBo>> getOldEffVersionsByBoId(HRBaseServiceHelper helper, Set<Long> boIds) {
        // Temp rows fail the status filter, so they never enter the grouped map.
        QFilter[] filters = {new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", "0"),
                new QFilter("datastatus", "in", EFF_STATUSES)};
        Map<Long, List<EffStartEndDateBo>> versionsByBoId = new HashMap<>(boIds.size());
        for (DynamicObject row : helper.queryOriginalCollection("id,boid,bsed,bsled", filters)) {
            EffStartEndDateBo version = new EffStartEndDateBo(row.getDate("bsed"), row.getDate("bsled"));
            version.setId(row.getLong("id"));
            // A boid with no matching rows gets no key, so callers need a default, as
            // queryPersonalDate's getOrDefault gives.
            versionsByBoId.computeIfAbsent(row.getLong("boid"), boId -> new ArrayList<>()).add(version);
        }
        return versionsByBoId;
    }
}
