/*
 * Checks the effective date range (bsed to bsled) of history model records on save, submit,
 * confirm change and audit. validate first decides whether the batch needs the date-section check,
 * using the operation key, the fromPage and importtype options and a cached audit flag.
 * calcNeedValidateTempVersionDateSection then turns that check off when the first entity is the
 * current version. validateDate checks each record, groups the valid ones by boid and, when
 * required, checks their date sections. For confirm change and audit, the groups that remain go to
 * validateDisconnect, which compares them with the stored versions of the same boid. Every finding
 * becomes an error message on the affected entities.
 */
package kd.hr.hbp.opplugin.web.hismodel.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.domain.model.newhismodel.EffStartEndDateBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisValidateRespBo;
import kd.hr.hbp.business.domain.repository.HisCommonEntityRepository;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisValidateService;
import kd.hr.hbp.business.domain.util.HisModelEditAuditTool;
import kd.hr.hbp.business.domain.util.HisModelImportUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * HIS模型基本信息保存校验服务类
 *
 */
public class HisSaveValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(HisSaveValidator.class);

    @Override
    public void validate() {

        // importtype is null when the option is absent; it only matters for the override-import
        // branch below.
        String importType = this.getOption().getVariableValue("importtype", null);
        boolean needValidateTempVersionDateSection = true;
        // Both confirm-change keys skip the date-section check by default, and so does a call
        // whose fromPage is revise.
        if ("confirmchange".equals(this.getOperateKey()) || "confirmchangenoaudit".equals(getOperateKey())) {
            needValidateTempVersionDateSection = false;
        }
        if (this.getOption().containsVariable("fromPage")) {
            String fromPage = getOption().getVariableValue("fromPage");
            if ("revise".equals(fromPage)) {
                needValidateTempVersionDateSection = false;
            }
        }
        // Every entity in the batch is checked with the entity type of the first one.
        IDataEntityType dataEntityType = this.dataEntities[0].getDataEntity().getDataEntityType();
        // For override imports, the audit flag replaces the results from the operation key and
        // fromPage: a TRUE flag turns the section check on, and any other value turns it off.
        if(HisModelImportUtil.isOverride(importType) || HisModelImportUtil.isOverrideNew(importType)){
            IHRAppCache cache = HRAppCache.get("hbp");
            // The key joins the entity key with the import suffix from HisModelImportUtil, so each
            // entity and import reads its own cached flag; on a cache miss the flag is computed
            // from the entity type.
            String cacheKey = String.format("HisImportNeedAudit_%s_%s", getEntityKey(),
                HisModelImportUtil.getImportCacheKeySuffix());
            Boolean needAudit = cache.get(cacheKey, Boolean.class);
            if(needAudit == null) {
                // 是否需要审核
                needAudit = HisModelEditAuditTool.getNeedAuditForOp(dataEntityType);
            }
            needValidateTempVersionDateSection = Boolean.TRUE.equals(needAudit);
        }
        String operateKey = this.getOperateKey();
        String entityNumber = dataEntityType.getName();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        switch (operateKey) {
            // Save and submit pass checkOldTempData as true, so stored temporary versions also
            // take part in the section check; only save also rejects personalising data that is
            // still to take effect.
            case "save":
                // 个性化数据不允许为待生效数据
                validatePersonalizeData();
                // 暂存、待提交：校验【生效起始日期】和【生效截止日期】是否与数据库内的版本交叉 / 或与当前提交的待提交数据的日期段交叉
                validateDate(serviceHelper, true, calcNeedValidateTempVersionDateSection(needValidateTempVersionDateSection));
                break;
            case "submit":
                // 暂存、待提交：校验【生效起始日期】和【生效截止日期】是否与数据库内的版本交叉 / 或与当前提交的待提交数据的日期段交叉
                validateDate(serviceHelper, true, calcNeedValidateTempVersionDateSection(needValidateTempVersionDateSection));
                break;
            case "confirmchangenoaudit":
            case "confirmchange":
            case "audit":
                // 当前、历史数据：【确认变更】、【审核】操作提交数据版本，校验【生效起始日期】是否与数据库内的版本冲断
                Map<Long, List<EffStartEndDateBo>> mapBoIdGroupData = validateDate(serviceHelper, false, calcNeedValidateTempVersionDateSection(needValidateTempVersionDateSection));// 校验日期越界，且返回BoId分组后的数据
                // An empty map means every entity failed validation, had no boid, or was removed
                // by the section check, so there is nothing to compare.
                if (mapBoIdGroupData != null && mapBoIdGroupData.size() != 0) {
                    validateDisconnect(mapBoIdGroupData, serviceHelper); //  校验版本冲断
                }
                break;
            default:
                break;
        }
    }

    private void validatePersonalizeData() {
        // Only the first entity is examined: the option must be "1" and its datastatus must be the
        // to-be-effective status.
        String isPersonalizeData = this.getOption().getVariableValue("ispersonalizedata", null);
        if (HRStringUtils.equals(isPersonalizeData, "1")
                && EnumHisDataVersionStatus.TO_BE_EFFECT.getStatus().equals(this.dataEntities[0].getValue("datastatus"))) {
            addErrorMessage(this.dataEntities[0],
                    ResManager.loadKDString("不允许个性化待生效数据。", "HisSaveValidator_0", "hrmp-hbp-opplugin", new Object[]{}));
        }
    }

    /**
     * 校验日期越界，且返回BoId分组后的数据
     *
     * @param serviceHelper 实体服务
     * @param checkOldTempData 是否校验库中已有的暂存数据
     * @param needValidateTempVersionDateSection 是否校验时限段
     */
    private Map<Long, List<EffStartEndDateBo>> validateDate(HRBaseServiceHelper serviceHelper, boolean checkOldTempData, boolean needValidateTempVersionDateSection) {

        // The map collects the date bos for each boid, and idList keeps the ids of all grouped
        // records for the section check.
        Map<Long, List<EffStartEndDateBo>> mapBoIdGroupData = new HashMap<>(this.dataEntities.length);
        List<Long> idList = new ArrayList<>(this.dataEntities.length);
        for (ExtendedDataEntity dataEntity : this.dataEntities) {

            int dataEntityIndex = dataEntity.getDataEntityIndex();
            DynamicObject dynamicObject = dataEntity.getDataEntity();

            Date effStartDate = dynamicObject.getDate("bsed");
            Date effEndDate = dynamicObject.getDate("bsled");

            // A null response stops the whole method with null, so later entities are not checked
            // at all.
            HisValidateRespBo hisValidateRespBo = HisValidateService.getInstance().commonValidate(dynamicObject, effStartDate, effEndDate, true);
            if (hisValidateRespBo == null) {
                return null;
            }
            if (hisValidateRespBo.isError()) {// 校验失败则记录错误信息
                addErrorMessage(dataEntity, hisValidateRespBo.getMsg());
            } else {
                Long boId = dynamicObject.getLong("boid");
                // Records without a boid (null or 0) pass the date check but are not grouped, so
                // they skip the section and disconnection checks.
                if (boId == null || boId == 0L) {
                    continue;
                }
                Long id = dynamicObject.getLong("id");
                List<EffStartEndDateBo> effStartEndDateBoList = mapBoIdGroupData.get(boId);
                // A list is created the first time a boid appears; for example, entities with boid
                // 7 at indexes 0 and 2 give the map {7: [bo0, bo2]}.
                if (effStartEndDateBoList == null) {
                    effStartEndDateBoList = new ArrayList<>(8);
                }
                EffStartEndDateBo effStartEndDateBo = hisValidateRespBo.getEffStartEndDateBo();
                // The bo is tagged with the record id and the batch index so that later results
                // can be traced back to rows.
                effStartEndDateBo.setId(id);
                idList.add(id);
                effStartEndDateBo.setDataEntityIndex(dataEntityIndex);
                effStartEndDateBoList.add(effStartEndDateBo);
                mapBoIdGroupData.put(boId, effStartEndDateBoList);
            }
        }

        if (!needValidateTempVersionDateSection) {
            return mapBoIdGroupData;
        }

        //校验时限段
        List<HisValidateRespBo> hisValidateRespBoList = HisEffDateCommonService.getInstance().validateTempVersionDateSection(serviceHelper, mapBoIdGroupData, checkOldTempData, idList);
        // Only the first message is kept and shown on every row involved. Each response names a
        // pair of row indexes, and its boid group is removed from the map so it skips the
        // disconnection check.
        if (hisValidateRespBoList != null && hisValidateRespBoList.size() > 0) {
            String msg = null;
            Set<Integer> rowIndexSet = new HashSet<>(8);
            for (HisValidateRespBo hisValidateRespBo : hisValidateRespBoList) {

                if (msg == null) {
                    msg = hisValidateRespBo.getMsg();
                }

                rowIndexSet.add(hisValidateRespBo.getRowPair().getKey());
                rowIndexSet.add(hisValidateRespBo.getRowPair().getValue());

                Long boId = hisValidateRespBo.getBoId();
                if (boId == null || boId == 0L) {
                    continue;
                }

                mapBoIdGroupData.remove(hisValidateRespBo.getBoId());
            }
            for (Integer rowIndex : rowIndexSet) {
                // Indexes outside 0 to length-1, for example -1, are skipped, so only rows of this
                // batch receive the message.
                if (rowIndex <= -1 || rowIndex >= this.dataEntities.length) {
                    continue;
                }
                addErrorMessage(dataEntities[rowIndex], msg);
            }
        }
        return mapBoIdGroupData;
    }

    /**
     * 检测T版本与历史版本是否冲断
     *
     * @param mapBoIdGroupData T版本按boId分组
     */
    private void validateDisconnect(Map<Long, List<EffStartEndDateBo>> mapBoIdGroupData, HRBaseServiceHelper serviceHelper) {

        List<HisValidateRespBo> hisValidateRespBoList = new ArrayList<>(4);
        Set<Long> boIdSet = mapBoIdGroupData.keySet();
        // Stored effective versions are loaded for all boids in one call; each boid's submitted
        // bos are then compared with its own stored list, which is null when the map has no entry
        // for it.
        Map<Long, List<EffStartEndDateBo>> oldMapEffStartEndDateBo = HisCommonEntityRepository.getOldEffVersionsByBoId(serviceHelper, boIdSet);
        for (Map.Entry<Long, List<EffStartEndDateBo>> entry : mapBoIdGroupData.entrySet()) {
            Long boId = entry.getKey();
            List<EffStartEndDateBo> effStartEndDateBoList = entry.getValue();
            EffStartEndDateBo[] effStartEndDateBos = effStartEndDateBoList.toArray(new EffStartEndDateBo[effStartEndDateBoList.size()]);

            List<EffStartEndDateBo> oldEffStartEndDateBoList = oldMapEffStartEndDateBo.get(boId);

            // Only responses marked as errors are collected; a null response counts as no error.
            HisValidateRespBo hisValidateRespBo = HisEffDateCommonService.getInstance().validateVersionDisconnect(effStartEndDateBos, oldEffStartEndDateBoList, boId);
            if (hisValidateRespBo != null && hisValidateRespBo.isError()) {
                hisValidateRespBoList.add(hisValidateRespBo);
            }
        }

        if (hisValidateRespBoList != null && hisValidateRespBoList.size() > 0) {
            for (HisValidateRespBo hisValidateRespBo : hisValidateRespBoList) {
                Long errorBoId = hisValidateRespBo.getBoId();
                String msg = hisValidateRespBo.getMsg();
                // An entity gets the error only when its boid matches and its batch index is in
                // the response's index set; for example, boid 7 with the set {2} marks row 2 but
                // not row 0 of the same boid.
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    int dataEntityIndex = dataEntity.getDataEntityIndex();
                    Long boId = (Long) dataEntity.getDataEntity().get("boid");
                    Set<Integer> dataEntityIndexSet = hisValidateRespBo.getDataEntityIndexSet();
                    if (boId.longValue() == errorBoId.longValue() && dataEntityIndexSet.contains(dataEntityIndex)) {
                        addErrorMessage(dataEntity, msg);
                    }
                }
            }
        }
    }

    /**
     * 计算最终的需要判断时限段的结果
     *
     * @param needValidateTempVersionDateSection
     * @return
     */
    public boolean calcNeedValidateTempVersionDateSection(boolean needValidateTempVersionDateSection) {
        // Only the first entity decides: if it is the current version, the section check is
        // skipped; otherwise, including an empty batch, the given flag is returned unchanged.
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities != null && dataEntities.length > 0) {
            ExtendedDataEntity dataEntity = dataEntities[0];
            DynamicObject dynamicObject = dataEntity.getDataEntity();

            boolean isCurrentVersion = dynamicObject.getBoolean("iscurrentversion");
            if (isCurrentVersion) {
                return false;
            }
        }
        return needValidateTempVersionDateSection;
    }
}
