/*
 * Blocks the "disable" operation for each entity whose enable field is the string "10", adding one
 * fatal message per such entity; other operation keys and other enable values pass.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class HRBaseDataCommonListDisableValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] data = this.getDataEntities();
        String operationKey = this.getOperateKey();
        if ("disable".equals(operationKey)) {
            for (ExtendedDataEntity dataEntity : data) {
                String enable = dataEntity.getDataEntity().getString("enable");
                // The comparison is on strings, so a null enable value does not match.
                if ("10".equals(enable)) {
                    this.addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("待启用数据不允许禁用。", "HRBaseDataCommonListDisableValidator_0", "hrmp-hbp-opplugin", new Object[0]));
                }
            }
        }
    }

}
