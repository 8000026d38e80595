/*
 * Guards data grade records in two ways, depending on the operation key. For save, submit and the
 * two confirm-change operations, it scans the name and description fields, then the condition and
 * result names inside the datagradeparam JSON, for XSS text and stops at the first hit. For
 * delete, it asks each formula template child entity for current-version rows whose
 * dependentdatagrade mentions the record's uniquecode, and reports the first entity that has any.
 * A blank operation key or any other key adds nothing.
 */
package kd.hr.hbp.opplugin.validator;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.formula.utils.FormulaUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.datagrade.DataGradeTableVO;
import kd.hr.hbp.common.datagrade.EntryVO;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.XSSCheckUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据分级校验器
 */
public class HRDataGradeValidator extends AbstractValidator {
    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(HRDataGradeValidator.class);

    /**
     * uniqueCode
     */
    private static final String UNIQUE_CODE = "uniquecode";

    /**
     * 名称
     */
    private static final String NAME = "name";

    /**
     * 描述
     */
    private static final String DESCRIPTION = "description";

    /**
     * 数据分级参数
     */
    private static final String DATA_GRADE_PARAM = "datagradeparam";

    /**
     * XSS检查字段
     */
    private static final List<String> XSS_CHECK_FIELDS = Lists.newArrayList(NAME, DESCRIPTION);

    @Override
    public void validate() {
        ExtendedDataEntity[] data = this.getDataEntities();
        String operationKey = this.getOperateKey();
        // Returning here keeps a null key away from the string switch, which would otherwise
        // throw.
        if (StringUtils.isBlank(operationKey)) {
            return;
        }
        switch (operationKey) {
            case "save":
            case "submit":
            case "confirmchange":
            case "confirmchangenoaudit":
                for (ExtendedDataEntity dataEntity : data) {
                    // 校验XSS
                    this.checkXSSValidate(dataEntity);
                }
                break;
            case "delete":
                // The helper list is fetched once and shared by every entity in the batch.
                List<HRBaseServiceHelper> childHelpers = FormulaUtils.getFormulaTplAllChildMetaServiceHelper();
                for (ExtendedDataEntity dataEntity : data) {
                    // 删除时，校验是否有引用该数据分级值
                    this.checkDataGradeQuote(dataEntity, childHelpers);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除时，校验是否有引用该数据分级值
     *
     * @param dataEntity    数据实体
     * @param helpers       实体助手
     */
    private void checkDataGradeQuote(ExtendedDataEntity dataEntity, List<HRBaseServiceHelper> helpers) {
        DynamicObject data = dataEntity.getDataEntity();
        String uniqueCode = data.getString(UNIQUE_CODE);
        // A record without a uniquecode, or an empty list of child entities, passes deletion
        // without any query.
        if (HRStringUtils.isEmpty(uniqueCode) || CollectionUtils.isEmpty(helpers)) {
            return;
        }
        // For code G1 the pattern is "%G1,%", so it matches a dependentdatagrade value that
        // contains G1 followed by a comma.
        QFilter uniqueCodeFilter = new QFilter("dependentdatagrade",
                "like", "%" + uniqueCode + ",%");
        // Only current-version formulas count, so references held by older versions do not block
        // deletion.
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] queryFilter = {uniqueCodeFilter, isCurrentFilter};
        for (HRBaseServiceHelper helper : helpers) {
            DynamicObject[] formulas;
            try {
                // A failing query is logged and that entity is skipped, so a query error on its
                // own never blocks the deletion.
                formulas = helper.queryOriginalArray("id,name", queryFilter);
            } catch (Exception e) {
                // 查询失败时记录日志并跳过该实体
                LOGGER.error("query_formula_obj_error:", e);
                continue;
            }
            if (Objects.nonNull(formulas) && formulas.length > 0) {
                // Duplicate formula names are merged, so each name appears once in the
                // comma-joined list in the message.
                List<String> names = Stream.of(formulas)
                        .map(dy -> dy.getString(NAME))
                        .distinct().collect(Collectors.toList());
                // The entity's display name fills the first placeholder and tells the user where
                // the referencing formulas are.
                DynamicObjectType type = EntityMetadataCache.getDataEntityType(helper.getEntityName());
                // Only the first child entity with references is reported, because the method
                // returns right after adding this message.
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("该数据分级在“%1$s”中被公式“%2$s”引用，无法删除。", "HRDataGradeValidator_1",
                                "hrmp-hbp-opplugin", new Object[0]),
                        type.getDisplayName().getLocaleValue(), StringUtils.join(names, ",")));
                // 存在公式引用，直接终止返回错误即可
                return;
            }
        }
    }

    /**
     * 校验XSS
     *
     * @param dataEntity 数据实体
     */
    private void checkXSSValidate(ExtendedDataEntity dataEntity) {
        DynamicObject data = dataEntity.getDataEntity();
        for (String field : XSS_CHECK_FIELDS) {
            // Each field is looked up by name on the entity type so that its display name can be
            // shown in the message.
            IDataEntityProperty property = data.getDataEntityType().getProperties().get(field);
            String fieldValue = data.getString(property);
            if (XSSCheckUtils.checkXSS(fieldValue)) {
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("“%1$s”字段存在非法XSS攻击文本，请修改。", "HRDataGradeValidator_2",
                                "hrmp-hbp-opplugin", new Object[0]),
                        property.getDisplayName().getLocaleValue()));
                // Only the first offending field is reported, and the JSON check is skipped once a
                // field fails.
                return;
            }
        }
        // 数据分级检测XSS攻击文本
        String dataGradeStr = data.getString(DATA_GRADE_PARAM);
        // A parse failure of datagradeparam is only logged, so malformed JSON adds no message and
        // the record passes this part of the check.
        try {
            // Converts the stored JSON into the table object whose head holds the condition and
            // result entries.
            DataGradeTableVO dataGradeTableVO = HRJSONUtils.cast(dataGradeStr , DataGradeTableVO.class);
            // 数据分级->条件->名称
            for (EntryVO vo : dataGradeTableVO.getHead().getCondition()) {
                // Condition names are checked before result names. The first bad name is quoted in
                // the message and ends the check.
                String name = vo.getName();
                if (XSSCheckUtils.checkXSS(name)) {
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("条件名称字段存在非法XSS攻击文本“%1$s”请修改。", "HRDataGradeValidator_3",
                                    "hrmp-hbp-opplugin", new Object[0]),
                            name));
                    return;
                }
            }
            // 数据分级->结果->名称
            for (EntryVO vo : dataGradeTableVO.getHead().getResult()) {
                // Result names get the same treatment, and each one is quoted with its own text in
                // the message.
                String name = vo.getName();
                if (XSSCheckUtils.checkXSS(name)) {
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("结果名称字段存在非法XSS攻击文本“%1$s”请修改。", "HRDataGradeValidator_4",
                                    "hrmp-hbp-opplugin", new Object[0]),
                            name));
                    return;
                }
            }
        } catch (IOException e) {
            // Only the exception message is logged, not the stack trace.
            LOGGER.error("kd.hr.hbp.opplugin.validator.HRDataGradeValidator.checkXSSValidate:{}", e.getMessage());
        }
    }
}
