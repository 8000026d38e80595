/*
 * Checks history-model records before an operation runs, choosing the checks in validate() by
 * operation key and reporting failures per record through addErrorMessage. Save and confirm-change
 * compare the effective start date "bsed" with the current version's start date or with the
 * personalization date. Delete and confirm-change require the temporary data status. Disable
 * checks the stored enable state, the disable date against "bsed" and the personalization date,
 * and later versions that are already disabled. Several checks read only the first record's entity
 * type or data, so they rely on a batch of one entity type, and validEffDate and
 * validatePersonalDate check just that first record.
 */
package kd.hr.hbp.opplugin.web.hismodel.validator;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisInitValidateService;
import kd.hr.hbp.business.domain.service.impl.newhismodel.personal.HisPersonalCommonService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.constants.newhismodel.EventOperateEnums;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 行时间模板校验插件
 */
public class HisLineTimeTplValidator extends AbstractValidator {

    // 日志
    private static final Log LOGGER = LogFactory.getLog(HisLineTimeTplValidator.class);

    /**
     * Dispatches on the operation key, and each branch runs its checks in order. Keys not listed
     * pass without checks. The elapsed time is logged at the end for every key.
     */
    @Override
    public void validate() {
        long startTime = System.currentTimeMillis();
        //按操作标识分别校验
        String operation = this.getOperateKey();
        switch (operation) {
            case "save":
                this.validEffDate();
                // When the "ispersonalizedata" variable is "1", save stops after the date check
                // and skips the boundary-initialization check.
                if (this.getOption().containsVariable("ispersonalizedata") && "1".equals(this.getOption().getVariableValue("ispersonalizedata"))) {
                    break;
                }
                this.validInitNoComplete(operation, null);
                break;
            case "his_delete":
                validateDeleteHisOp();
                break;
            case "confirmchange":
            case "confirmchangenoaudit":
                // When the operation does not come from form edit (the default is "false"),
                // records must be temporary versions, and those that fail are collected so the
                // initialization check skips them. From form edit only the date check runs, the
                // set stays empty, and every record gets the initialization check.
                String fromFormEdit = this.getOption().getVariableValue("opFromFormEdit", "false");
                Set<Long> noNeedValidateInit = Sets.newHashSetWithExpectedSize(16);
                if (HRStringUtils.equals(fromFormEdit, "false")) {
                    this.validateConfirmChangeOp(noNeedValidateInit);
                } else {
                    this.validEffDate();
                }
                this.validInitNoComplete(operation, noNeedValidateInit);
                break;
            case "his_disable":
                // If no disable date is passed, setDisableDate becomes false. If parsing fails,
                // setDisableDate stays true but disableDate stays null, and both later checks
                // treat that the same as no date.
                String hisDisableDate = this.getOption().getVariableValue("hisDisableDate", null);
                boolean setDisableDate = true;
                Date disableDate = null;
                if (HRStringUtils.isNotEmpty(hisDisableDate)) {
                    try {
                        disableDate = HRDateTimeUtils.parseDate(hisDisableDate);
                    } catch (ParseException ex) {
                        LOGGER.error(ex);
                    }
                } else {
                    setDisableDate = false;
                }
                // A record that is already disabled ends the disable checks, so the date checks
                // add no second error to it.
                if (!validateIsDisableDataOp()) {
                    break;
                }
                this.validateDisableDataOp(setDisableDate, disableDate);
                this.validateAlreadyDisabled(setDisableDate, disableDate);
                break;
            case "enable":
                this.validateIsEnableDataOp();
                break;
            case "unaudit":
                validateUnAuditDataOp();
                break;
            case "insertdata_his":
                this.validInitNoComplete(operation, null);
                break;
            default:
                break;
        }
        LOGGER.info("hisImport_HisLineTimeTplValidator, operate: {}, time: {}, dataCount: {}",
                operation, System.currentTimeMillis() - startTime, this.dataEntities.length);
    }

    /**
     * Only the first record is checked, and the query uses its "boid" and entity type name.
     */
    private void validEffDate() {
        DynamicObject dataEntity = this.getDataEntities()[0].getDataEntity();
        //获取数据的生效起始日期
        Date effStartDate = dataEntity.getDate("bsed");
        String hisAction = this.getOption().getVariableValue("his_action", null);
        // Unless the page action is "open_insert_data_page", only the personalization date limit
        // applies.
        if (!HRStringUtils.equals(hisAction, "open_insert_data_page")) {
            this.validatePersonalDate(effStartDate);
            return;
        }
        // A passed "currentDataEffDate" is used when present. Otherwise the current version's
        // start date is looked up by boid and formatted as yyyy-MM-dd, so the error message can
        // format it from a string. With no current version there is nothing to compare, and the
        // check ends.
        String currentStartDateStr = this.getOption().getVariableValue("currentDataEffDate", null);
        Date currentStartDate;
        if (HRStringUtils.isEmpty(currentStartDateStr)) {
            Long boId = dataEntity.getLong("boid");
            currentStartDate = HisEffDateCommonService.getInstance().getCurrentVersionEffStartDate(
                    dataEntity.getDataEntityType().getName(), boId);
            if (currentStartDate == null) {
                return;
            }
            currentStartDateStr = HRDateTimeUtils.format(currentStartDate, "yyyy-MM-dd");
        } else {
            try {
                currentStartDate = HRDateTimeUtils.parseDate(currentStartDateStr);
            } catch (ParseException ex) {
                LOGGER.error(ex);
                return;
            }
        }
        if (currentStartDate == null) {
            return;
        }

        // Equal dates pass. For example, an effective start of 1000 ms against a current start of
        // 2000 ms is rejected.
        if (effStartDate.getTime() < currentStartDate.getTime()) {
            this.addErrorMessage(this.getDataEntities()[0],
                    String.format(ResManager.loadKDString("变更生效日期应晚于或等于当前生效日期：%s。", "HisLineTimeTplValidator_08", "hrmp-hbp-opplugin"),
                            HRDateTimeUtils.formatUserSettingFromString(currentStartDateStr)));
        }

    }

    /**
     * 描述：校验个性化日期
     */
    private void validatePersonalDate(Date effStartDate) {
        DynamicObject dataEntity = this.getDataEntities()[0].getDataEntity();
        // The personalization date is looked up by entity type name and boid. A null result means
        // no personalized data, so no limit applies.
        Date personalDate = HisPersonalCommonService.getInstance().queryPersonalDate(dataEntity.getDataEntityType().getName(), dataEntity.get("boid"));
        if (personalDate == null) {
            return;
        }

        if (effStartDate.getTime() < personalDate.getTime()) {
            this.addErrorMessage(this.getDataEntities()[0],
                    String.format(ResManager.loadKDString("生效日期应晚于或等于维护个性化数据的日期：%s。", "HisLineTimeTplValidator_09", "hrmp-hbp-opplugin"),
                            HRDateTimeUtils.getUserSettingFormat().format(personalDate)));
        }
    }


    /**
     * 校验是否是暂存数据
     */
    private void validateDeleteHisOp() {
        ExtendedDataEntity[] dataCol = this.getDataEntities();
        // Every record must carry the temporary status, and a null status also fails, so any other
        // version gets a delete error.
        for (ExtendedDataEntity dy : dataCol) {
            String dataStatus = dy.getDataEntity().getString("datastatus");
            if (!HRStringUtils.equals(dataStatus, EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue())) {
                addErrorMessage(dy, ResManager.loadKDString("删除失败，只允许删除“暂存”数据版本。", "HisLineTimeTplValidator_01", "hrmp-hbp-opplugin"));
            }
        }
    }

    /**
     * 校验变更数据是否是暂存数据
     */
    private void validateConfirmChangeOp(Set<Long> noNeedValidateInit) {
        ExtendedDataEntity[] dataCol = this.getDataEntities();
        for (ExtendedDataEntity dy : dataCol) {
            String dataStatus = dy.getDataEntity().getString("datastatus");
            // A missing status counts as temporary, so such records pass this check.
            dataStatus = Optional.ofNullable(dataStatus).orElseGet(EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP::getValue);
            if (!HRStringUtils.equals(dataStatus, EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue())) {
                addErrorMessage(dy, ResManager.loadKDString("确认变更失败，仅支持操作“暂存”数据版本。", "HisLineTimeTplValidator_02", "hrmp-hbp-opplugin"));
                // Failed records are skipped by the later initialization check. A record with an
                // empty primary key is not added, so it still gets that check.
                Object pkId = dy.getBillPkId();
                if (!HRObjectUtils.isEmpty(pkId)) {
                    noNeedValidateInit.add(HRLongValueParseService.getInstance().parseLong(pkId));
                }
            }
        }
    }

    /**
     * 校验反审核
     * 对已记录历史的数据，不允许反审核
     */
    private void validateUnAuditDataOp() {
        ExtendedDataEntity[] dataCol = this.getDataEntities();

        // The field check uses only the first record's entity type. If either "status" or "enable"
        // is missing, no record is checked.
        DataEntityPropertyCollection properties = dataCol[0].getDataEntity().getDataEntityType().getProperties();
        if (!properties.containsKey("status") || !properties.containsKey("enable")) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataCol) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String status = dynamicObject.getString("status");
            //已审核
            String enable = dynamicObject.getString("enable");
            //启用
            if (HRStringUtils.equals(status, "C") && HRStringUtils.equals(enable, "1")) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("反审核失败，数据已记录历史，不允许反审核。",
                        "HisLineTimeTplValidator_06", "hrmp-hbp-opplugin"));
            }
        }
    }

    /**
     * 禁用数据操作校验，数据已为禁用状态时返回false
     */
    private boolean validateIsDisableDataOp() {
        ExtendedDataEntity[] dataCol = this.getDataEntities();
        // Runs only for a batch of exactly one record. Larger or empty batches return true and
        // skip this check.
        if (dataCol != null && dataCol.length == 1) {
            ExtendedDataEntity dataEntity = dataCol[0];
            String entityNumber = dataEntity.getDataEntity().getDataEntityType().getName();
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
            String pageEnable = dynamicObject.getString("enable");
            // The stored "enable" value is read by boid and compared with the value on the page.
            // The record is reported as already disabled only when the database says "0" while the
            // page value is not "0".
            DynamicObject dy = serviceHelper.queryOne("enable", dynamicObject.getLong("boid"));
            String enable = dy.getString("enable");

            if ("0".equals(enable) && !"0".equals(pageEnable)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("数据已为禁用状态。", "HisLineTimeTplValidator_11", "hrmp-hbp-opplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * 启用数据操作校验
     */
    private void validateIsEnableDataOp() {
        ExtendedDataEntity[] dataCol = this.getDataEntities();
        if (dataCol == null || dataCol.length == 0) {
            return;
        }
        Set<Long> boIdSet = new HashSet<>(dataCol.length);
        // Records are indexed by boid so that database rows can be mapped back to the record to
        // report. If two records share a boid, the later one is kept.
        Map<Long, ExtendedDataEntity> dataEntityMap = new HashMap<>(dataCol.length);
        for (ExtendedDataEntity dataEntity : dataCol) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            Long boId = dynamicObject.getLong("boid");
            boIdSet.add(boId);
            dataEntityMap.put(boId, dataEntity);
        }
        if (boIdSet == null || boIdSet.size() == 0) {
            return;
        }
        String entityNumber = dataCol[0].getDataEntity().getDataEntityType().getName();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        //boid
        QFilter qFilter = new QFilter("boid", "in", boIdSet);
        // Only the current version of each business object is compared.
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", '1');
        DynamicObject[] dynamicObjects = serviceHelper.query("boid,enable", new QFilter[]{qFilter, isCurrentFilter});
        // The number of current versions found must equal the number of selected records.
        // Otherwise an exception aborts the whole operation instead of adding per-record errors.
        if (dynamicObjects == null || dynamicObjects.length != dataCol.length) {
            throw new KDBizException(ResManager.loadKDString("所选数据条数与数据库中BO数据条数不相同。",
                    "HisLineTimeTplValidator_13", "hrmp-hbp-opplugin"));
        }
        for (DynamicObject dy : dynamicObjects) {
            String enable = dy.getString("enable");
            Long boId = dy.getLong("boid");
            // A current version that is already enabled ("1") blocks enabling for its record.
            if ("1".equals(enable)) {
                ExtendedDataEntity dataEntity = dataEntityMap.get(boId);
                this.addErrorMessage(dataEntity, ResManager.loadKDString("数据已为启用状态。", "HisLineTimeTplValidator_12", "hrmp-hbp-opplugin"));
            }
        }
    }

    /**
     * 校验停用的时间，是否早于当前生效数据版本的生效起始日
     */
    private void validateDisableDataOp(boolean setDisableDate, Date disableDate) {
        ExtendedDataEntity[] dataCol = this.getDataEntities();
        Date today = new Date();
        // Without a disable date, today is computed as local midnight. Adding the raw time zone
        // offset and taking the remainder by 86,400,000 ms gives the milliseconds since local
        // midnight, and subtracting that gives midnight. For example, with a +28,800,000 ms
        // offset, a time 3,600,000 ms past local midnight becomes that midnight. The raw offset
        // ignores daylight saving. When a disable date is present, today is never read.
        if (disableDate == null) {
            long current = System.currentTimeMillis();
            long dayTime = current - (current + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000);
            today = new Date(dayTime);
        }

        for (ExtendedDataEntity dataEntity : dataCol) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            //获取生效开始日期
            Date effStartDate = dynamicObject.getDate("bsed");
            // Temporary versions are skipped because disabling does not apply to them.
            if (EnumHisDataVersionStatus.TEMP.getStatus().equals(dynamicObject.getString("datastatus"))) {
                continue;
            }

            if (effStartDate != null) {
                // Without an explicit date, a to-be-effective version defaults to its own "bsed",
                // so it always passes the comparison, and any other version defaults to today's
                // midnight. disableDate is the parameter itself, so when setDisableDate is true
                // the first assigned value is kept for later records.
                if (!setDisableDate || disableDate == null) {
                    if (HRStringUtils.equals(dynamicObject.getString("datastatus"), EnumHisDataVersionStatus.TO_BE_EFFECT.getStatus())) {
                        disableDate = dynamicObject.getDate("bsed");
                    } else {
                        disableDate = today;
                    }
                }
                // An earlier disable date fails. The message names the record's own start date for
                // a to-be-effective version, and the current version's start date otherwise.
                if (disableDate.getTime() < effStartDate.getTime()) {
                    if (EnumHisDataVersionStatus.TO_BE_EFFECT.getStatus().equals(dynamicObject.getString("datastatus"))) {
                        this.addErrorMessage(dataEntity,
                                String.format(ResManager.loadKDString("禁用失败，禁用日期早于此数据的生效日期：%s。",
                                        "HisLineTimeTplValidator_05", "hrmp-hbp-opplugin"), HRDateTimeUtils.formatUserSettingFromDate(effStartDate)));
                    } else {
                        this.addErrorMessage(dataEntity,
                                String.format(ResManager.loadKDString("禁用失败，禁用日期早于此数据的当前生效中数据版本的生效日期：%s。",
                                        "HisLineTimeTplValidator_04", "hrmp-hbp-opplugin"), HRDateTimeUtils.formatUserSettingFromDate(effStartDate)));
                    }
                } else {
                    // The personalization date is checked only when the disable date is not before
                    // "bsed". A null result means no limit.
                    Date personalDate = HisPersonalCommonService.getInstance().queryPersonalDate(dynamicObject.getDataEntityType().getName(), dynamicObject.get("boid"));
                    if (personalDate == null) {
                        continue;
                    }
                    if (disableDate.getTime() < personalDate.getTime()) {
                        this.addErrorMessage(dataEntity,
                                String.format(ResManager.loadKDString("禁用日期应晚于或等于维护个性化数据的日期：%s。", "HisLineTimeTplValidator_10", "hrmp-hbp-opplugin"),
                                        HRDateTimeUtils.getUserSettingFormat().format(personalDate)));
                    }
                }
            }
        }
    }


    /**
     * 校验数据是否已在禁用日期之后被禁用
     */
    private void validateAlreadyDisabled(boolean setDisableDate, Date disableDate) {
        // Runs only when an explicit disable date was parsed, because the query needs a concrete
        // date.
        if (!setDisableDate || disableDate == null) {
            return;
        }
        ExtendedDataEntity[] dataCol = this.getDataEntities();
        String entityNum = dataCol[0].getDataEntity().getDataEntityType().getName();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNum);
        Set<Object> ids = Arrays.stream(dataCol).map(dataEntity -> dataEntity.getDataEntity().get("boid")).collect(Collectors.toSet());
        QFilter boIdQFilter = new QFilter("boid", "in", ids);
        QFilter dataStatusQFilter = new QFilter("datastatus", "in",
                Stream.of(EnumHisDataVersionStatus.TO_BE_EFFECT, EnumHisDataVersionStatus.EFFECTING)
                        .map(EnumHisDataVersionStatus::getStatus).collect(Collectors.toSet()));
        // The filter matches versions whose range from "bsed" to "bsled" covers the disable date,
        // or that start on or after it. Only to-be-effective and effective versions are included.
        QFilter dateQFilter = new QFilter("bsed", "<=", disableDate)
                .and(new QFilter("bsled", ">=", disableDate))
                .or(new QFilter("bsed", ">=", disableDate));
        // Maps each boid to the distinct "enable" values of its matching versions.
        Map<Long, Set<String>> boIdToEnableMap = Maps.newHashMapWithExpectedSize(16);
        try (DataSet dataset = helper.queryDataSet(this.getClass().getName() + ".validateFutureDisable",
                "boid, enable", new QFilter[]{boIdQFilter, dateQFilter, dataStatusQFilter})) {
            for (Row row : dataset) {
                Long boId = row.getLong("boid");
                // On the first row for a boid, getOrDefault returns a new set and putIfAbsent
                // stores it. Later rows add to that stored set.
                Set<String> enableSet = boIdToEnableMap.getOrDefault(boId, Sets.newHashSetWithExpectedSize(16));
                enableSet.add(row.getString("enable"));
                boIdToEnableMap.putIfAbsent(boId, enableSet);
            }
        }
        String disableDateStr = HRDateTimeUtils.getUserSettingFormat().format(disableDate);
        for (ExtendedDataEntity data : dataCol) {
            Set<String> enables = boIdToEnableMap.get(data.getDataEntity().getLong("boid"));
            // A boid with no matching version, or with any enabled one, passes. The error is added
            // only when every matching version is not enabled: for example, {"0"} fails and
            // {"0","1"} passes.
            if (enables == null || enables.contains("1")) {
                continue;
            }
            this.addErrorMessage(data,
                    String.format(ResManager.loadKDString("数据已在%s之后被禁用。",
                            "HisLineTimeTplValidator_07", "hrmp-hbp-opplugin"), disableDateStr));
        }
    }


    /**
     * 校验边界初始化数据补录是否完成
     */
    private void validInitNoComplete(String operation, Set<Long> noNeedValidateInit) {
        //获取操作数据
        ExtendedDataEntity[] dataCol = this.getDataEntities();
        // An empty or null batch has nothing to check.
        if (dataCol == null || dataCol.length == 0) {
            return;
        }
        IDataEntityType dataEntityType = dataCol[0].getDataEntity().getDataEntityType();
        String entityNumber = dataEntityType.getName();
        HRLongValueParseService hrLongValueParseService = HRLongValueParseService.getInstance();
        for (ExtendedDataEntity data : dataCol) {
            Long id = hrLongValueParseService.parseLong(data.getBillPkId());
            // A null exclusion set means every record is checked. Otherwise records rejected by
            // the confirm-change status check are skipped.
            if (noNeedValidateInit == null || !noNeedValidateInit.contains(id)) {
                //获取 BOId
                Long boId = hrLongValueParseService.parseLong(data.getValue("boid"));
                // The service takes the record's "bsed", entity number, boid, entity type and
                // operation key, and returns an error text. An empty text means the
                // boundary-initialization data is complete.
                String errorMsg = HisInitValidateService.getInstance().validInitNoComplete(
                        (Date) data.getValue("bsed"), entityNumber, boId, dataEntityType, operation);
                if (StringUtils.isNotEmpty(errorMsg)) {
                    this.addErrorMessage(data, errorMsg);
                }
            }
        }

    }

}
