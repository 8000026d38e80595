/*
 * Checks API source records when the operation key is "save", and attaches fatal messages to each
 * entity that fails. The type field picks the rules: "1", compared case-insensitively, selects the
 * system-created rules, which need a non-empty param field. Any other value, including null,
 * selects the custom rules, which need both parameter structures filled and unique keys in the
 * input and output entry rows. Each check runs on its own, so one entity can collect several
 * messages, and the number field is checked for Chinese characters under both rule sets.
 */
package kd.hr.hbp.opplugin.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * API来源保存校验器
 */
public class HRAPISourceSaveValidator extends AbstractValidator {

    /**
     * 系统创建
     */
    private static final String API_TYPE_COMMON = "1";

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        String operationKey = this.getOperateKey();
        // Each entity is read in turn, and its messages are attached to it.
        for (ExtendedDataEntity data : datas) {
            DynamicObject dy = data.getDataEntity();
            String number = dy.getString("number");
            // 是否选择系统创建
            boolean isCommonApi = API_TYPE_COMMON.equalsIgnoreCase(dy.getString("type"));
            // Only "save" has a case, so any other operation key adds no messages.
            switch (operationKey) {
                case "save":
                    // A number such as "api01" passes, while one that contains any character in
                    // the range searched below fails.
                    if (this.regexNumberContainChinese(number)) {
                        this.addFatalErrorMessage(data,
                                ResManager.loadKDString("请输入英文、数字或特殊字符。", "HRAPISourceSaveValidator_0", "hrmp-hbp-opplugin", new Object[0]));
                    }
                    // 系统创建API校验实体参数
                    if (isCommonApi && !this.validateCommonApiType(dy)) {
                        this.addFatalErrorMessage(data,
                                ResManager.loadKDString("请至少选择一个实体字段作为API参数。", "HRAPISourceSaveValidator_1", "hrmp-hbp-opplugin", new Object[0]));
                    }
                    // 自定义API校验参数结构
                    if (!isCommonApi && !this.validateCustomApiType(dy)) {
                        this.addFatalErrorMessage(data,
                                ResManager.loadKDString("当API类型为自定义API时，请求参数的参数结构和返回参数的参数结构不能为空。",
                                        "HRAPISourceSaveValidator_2", "hrmp-hbp-opplugin", new Object[0]));
                    }
                    // This runs even when the structure check above failed, so a custom API can
                    // report both problems in one save.
                    if (!isCommonApi && !this.validateInputParam(dy)) {
                        this.addFatalErrorMessage(data,
                                ResManager.loadKDString("当API类型为自定义API时，请求参数不可重复。",
                                        "HRAPISourceSaveValidator_3", "hrmp-hbp-opplugin", new Object[0]));
                    }
                    if (!isCommonApi && !this.validateOutputParam(dy)) {
                        this.addFatalErrorMessage(data,
                                ResManager.loadKDString("当API类型为自定义API时，返回参数不可重复。",
                                        "HRAPISourceSaveValidator_4", "hrmp-hbp-opplugin", new Object[0]));
                    }
                    break;
            }
        }

    }

    /**
     * 包含中文
     * @param text 输入的文本
     * @return boolean true 包含中文
     */
    private boolean regexNumberContainChinese(String text) {
        // Matches one character from U+4E00 to U+9FA5. find() succeeds if any such character
        // appears anywhere in the text, not only when the whole text is Chinese.
        Pattern chineseWordPattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher chineseWordMatcher = chineseWordPattern.matcher(text);
        return chineseWordMatcher.find();
    }

    /**
     * 校验系统创建API 实体参数
     */
    private boolean validateCommonApiType(DynamicObject dy) {
        return HRStringUtils.isNotEmpty(dy.getString("param"));
    }

    /**
     * 校验自定义API 参数结构
     */
    private boolean validateCustomApiType(DynamicObject dy) {
        return HRStringUtils.isNotEmpty(dy.getString("inputparam")) && HRStringUtils.isNotEmpty(dy.getString("outputparam"));
    }

    /**
     * 校验请求字段不重复
     */
    private boolean validateInputParam(DynamicObject dy) {
        DynamicObjectCollection items = dy.getDynamicObjectCollection("inputentryentity");
        // Counts distinct keys and compares that with the row count. Keys a, b, a give 3 rows and
        // 2 distinct keys, so the result is false. An empty entry gives 0 and 0, which passes, and
        // two rows with a null key count as a repeat.
        long count = items.stream().map(it -> it.getString("inputfieldkey")).distinct().count();
        return items.size() == count;
    }

    /**
     * 校验返回字段不重复
     */
    private boolean validateOutputParam(DynamicObject dy) {
        DynamicObjectCollection items = dy.getDynamicObjectCollection("outputentryentity");
        // Applies the same rule as the input check to the output entry's outputfieldkey column.
        long count = items.stream().map(it -> it.getString("outputfieldkey")).distinct().count();
        return items.size() == count;
    }

    /**
     * 校验返回映射字段是否存在
     */
    private boolean validateOutputParamContent(DynamicObject dy) {
        // Returns false at the first output row whose outputfieldkey is not a property name of the
        // entity named by that row's basedatafield number. Rows without basedatafield are skipped,
        // and an empty entry returns true.
        DynamicObjectCollection items = dy.getDynamicObjectCollection("outputentryentity");
        for (DynamicObject item :items) {
            if (item.getDynamicObject("basedatafield") == null) {
                continue;
            }
            String number = item.getDynamicObject("basedatafield").getString("number");
            // A blank object is built only to read the entity type's properties by name.
            DynamicObject toObj = BusinessDataServiceHelper.newDynamicObject(number);
            DataEntityPropertyCollection toPros = toObj.getDataEntityType().getProperties();
            String outputfieldkey = item.getString("outputfieldkey");
            boolean match = false;
            for (IDataEntityProperty toPro: toPros) {
                if (HRStringUtils.equals(toPro.getName(), outputfieldkey)) {
                    match = true;
                }
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }
}
