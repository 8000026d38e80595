/*
 * Checks effective-date ranges of his-model versions. validateTempVersionDateSection compares
 * submitted ranges pairwise per boid, and optionally against stored temp versions, giving one
 * error per overlapping pair. validateVersionDisconnect merges new and stored ranges, sorts them
 * by start and reports any start more than one day after the latest end seen so far.
 * getCurrentVersionEffStartDate reads the start of the effective history version. Ranges include
 * both ends, so a version ending on the day another starts counts as overlapping.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.EffStartEndDateBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisValidateRespBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * HIS模型版本生效日期段的校验
 */
public class HisEffDateCommonService {

    private static final HisEffDateCommonService INSTANCE = new HisEffDateCommonService();

    public static HisEffDateCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 同一boid提交的版本之间、及与库中其它暂存版本之间的日期段不能交叉（含首尾）
     *
     * @param checkOldTempData 是否校验库中已有的暂存数据
     * @param submittedIds     提交的版本id，库中的这些版本不再比较
     * @return 每对交叉的版本一个错误，库中版本的行号为-1
     */
    public List<HisValidateRespBo> validateTempVersionDateSection(HRBaseServiceHelper helper,
            Map<Long, List<EffStartEndDateBo>> versionsByBoId, boolean checkOldTempData, List<Long> submittedIds) {
        List<HisValidateRespBo> conflicts = new ArrayList<>();
        // Pairs are i < j within one boid only, so n versions of a boid make n(n-1)/2 comparisons,
        // and versions of different boids are never compared.
        for (Map.Entry<Long, List<EffStartEndDateBo>> entry : versionsByBoId.entrySet()) {
            Long boId = entry.getKey();
            List<EffStartEndDateBo> versions = entry.getValue();
            for (int i = 0; i < versions.size(); i++) {
                for (int j = i + 1; j < versions.size(); j++) {
                    if (overlaps(versions.get(i), versions.get(j))) {
                        // The pair holds the earlier list position first, e.g. (0, 1) for two
                        // submitted rows whose ranges share June 2025.
                        conflicts.add(sectionConflict(boId, versions.get(i).getDataEntityIndex(), versions.get(j).getDataEntityIndex()));
                    }
                }
            }
        }
        // An empty map returns before the query, so no filter with an empty in-list is built.
        if (!checkOldTempData || versionsByBoId.isEmpty()) {
            return conflicts;
        }
        QFilter[] filters = {new QFilter("boid", "in", versionsByBoId.keySet()),
                new QFilter("datastatus", "=", EnumHisDataVersionStatus.TEMP.getStatus())};
        // The temp rows read can include the submitted versions' own stored copies; those ids are
        // skipped so a version is not compared with itself.
        for (DynamicObject stored : helper.queryOriginalArray("id,boid,bsed,bsled", filters)) {
            if (submittedIds.contains(stored.getLong("id"))) {
                continue;
            }
            Long boId = stored.getLong("boid");
            EffStartEndDateBo storedVersion = new EffStartEndDateBo(stored.getDate("bsed"), stored.getDate("bsled"));
            // The boid came from the in-filter over the map's keys, so get finds a list here.
            for (EffStartEndDateBo version : versionsByBoId.get(boId)) {
                if (overlaps(version, storedVersion)) {
                    // -1 stands for the stored side, which has no submitted row.
                    conflicts.add(sectionConflict(boId, version.getDataEntityIndex(), -1));
                }
            }
        }
        return conflicts;
    }

    private static boolean overlaps(EffStartEndDateBo one, EffStartEndDateBo other) {
        // Ranges overlap when neither starts after the other ends. 2025-01-01..2025-06-30 and
        // 2025-06-30..2025-12-31 overlap because both hold 2025-06-30; ..2025-06-30 and
        // 2025-07-01.. do not. All four dates must be non-null.
        return !one.getEffStartDate().after(other.getEffEndDate()) && !other.getEffStartDate().after(one.getEffEndDate());
    }

    private static HisValidateRespBo sectionConflict(Long boId, int rowIndex, int otherRowIndex) {
        return new HisValidateRespBo(true, ResManager.loadKDString("生效日期段与其他版本的生效日期段交叉，请修改。",
                "HisEffDateCommonService_0", "hrmp-hbp-business"), null, Pair.of(rowIndex, otherRowIndex), boId, null);
    }

    /**
     * 新版本与库中的有效版本按生效日期排列后不能断开：晚于此前最晚失效日期一天以上开始的版本断开了时间线
     *
     * @return 断开处两侧的新版本的行号；没有断开时为null
     */
    public HisValidateRespBo validateVersionDisconnect(EffStartEndDateBo[] newVersions,
            List<EffStartEndDateBo> oldVersions, Long boId) {
        // At least one version in total is needed, since versions.get(0) below reads the first.
        List<EffStartEndDateBo> news = Arrays.asList(newVersions);
        Set<Long> newIds = news.stream().map(EffStartEndDateBo::getId).collect(Collectors.toSet());
        List<EffStartEndDateBo> versions = new ArrayList<>(news);
        if (oldVersions != null) {
            // Stored versions whose id matches a new version are dropped, so an edited version is
            // judged by its new range only.
            oldVersions.stream().filter(old -> !newIds.contains(old.getId())).forEach(versions::add);
        }
        // Sorted by start only; List.sort is stable, so on equal starts new versions stay ahead of
        // stored ones.
        versions.sort(Comparator.comparing(EffStartEndDateBo::getEffStartDate));
        boolean disconnected = false;
        Set<Integer> dataEntityIndexSet = new HashSet<>();
        // latest is the version with the latest end so far, not the previous one in order, so a
        // short version inside a long one opens no false gap.
        EffStartEndDateBo latest = versions.get(0);
        for (EffStartEndDateBo version : versions.subList(1, versions.size())) {
            // A version may start at most one day after latest ends: an end of 2024-03-31 allows a
            // start of 2024-04-01, while 2024-06-01 is a gap.
            Date nextDay = DateUtils.addDays(latest.getEffEndDate(), 1);
            if (version.getEffStartDate().after(nextDay)) {
                disconnected = true;
                for (EffStartEndDateBo side : Arrays.asList(latest, version)) {
                    // Only new versions' row indexes are added. contains uses equals, which
                    // EffStartEndDateBo does not override, so this is an identity test. A gap
                    // between two stored versions therefore gives an error with an empty index
                    // set.
                    if (news.contains(side)) {
                        dataEntityIndexSet.add(side.getDataEntityIndex());
                    }
                }
            }
            // latest moves only when this version ends later; a contained version leaves it in
            // place.
            if (version.getEffEndDate().after(latest.getEffEndDate())) {
                latest = version;
            }
        }
        // null means the merged timeline has no gap.
        if (!disconnected) {
            return null;
        }
        return new HisValidateRespBo(true, ResManager.loadKDString("生效日期与已有版本的时间线断开，请修改。",
                "HisEffDateCommonService_1", "hrmp-hbp-business"), null, null, boId, dataEntityIndexSet);
    }

    /**
     * 库中生效中的历史版本的生效日期，没有时为null
     */
    public Date getCurrentVersionEffStartDate(String entityNumber, Long boId) {
        // Reads bsed of a history row (iscurrentversion "0") in the effective status, not of the
        // current row.
        DynamicObject version = QueryServiceHelper.queryOne(entityNumber, "bsed", new QFilter[]{
                new QFilter("boid", "=", boId),
                new QFilter("datastatus", "=", EnumHisDataVersionStatus.EFFECTING.getStatus()),
                new QFilter("iscurrentversion", "=", "0")});
        return version == null ? null : version.getDate("bsed");
    }
}
