/*
 * Checks operations on non-linear, time-based history records one entity at a time, choosing the
 * checks by the operation key. Deleting or confirming a change requires the record to be a TEMP
 * data version. Unaudit rejects records with status C and enable 1. Change operations reject
 * personalised data whose original record is disabled. Each check only adds error messages and
 * never breaks the loop, so every entity in the batch is checked.
 */
package kd.hr.hbp.opplugin.web.hismodel.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.domain.repository.HisCommonEntityRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.constants.newhismodel.HisFieldNameConstants;
import kd.hr.hbp.common.constants.newhismodel.HisSysConstants;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 时间类型非直线型模板数据操作的校验类
 */

public class HisNonLineTimeTplValidator extends AbstractValidator implements HisFieldNameConstants, HisSysConstants {

	@Override
	public void validate() {
		ExtendedDataEntity[] datas = this.getDataEntities();
		String operationKey = this.getOperateKey();
		for (ExtendedDataEntity data : datas) {
			// The operation key is the same for the whole batch, so each entity goes through the
			// same branch; keys not listed here, such as save, get no checks.
			switch (operationKey) {
				case "deletehis":
					// 删除操作校验
					checkDelete(data);
					break;
				// Confirming a change runs the TEMP check and then the personal-data check, so one
				// entity may receive both messages.
				case "audithisconfirmchange":
					checkChange(data);
					checkPersonalData(data);
					break;
				case "unaudit":
					validateUnAuditDataOp(data);
					break;
				case "changesave":
				case "auditconfirmchange":
				case "confirmchange":
					checkPersonalData(data);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * @description：  个性化操作的额外的非法校验， 校验是否可以变更
	 * @param data
	 */
	private void checkPersonalData(ExtendedDataEntity data) {
		DynamicObject dy = data.getDataEntity();
		String entityNumber = dy.getDataEntityType().getName();
		//是否受基础数据管控
		Boolean isBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(entityNumber);
		if (!isBaseDataCtrl) {
			return;
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
		Long boid = dy.getLong("boid");
		//根据boid获取当前数据
		DynamicObject curDy = HisCommonEntityRepository.getNonLineRelCurEffectingDy(serviceHelper, boid);
		String enable = curDy.getString("enable");
		// An enabled stored record returns early; only a record that is not enabled goes on to the
		// original-data check.
		if (HRStringUtils.equals(enable, "1")) {
			return;
		}
		long idValue = curDy.getLong("id");
		long masteridValue = curDy.getLong("masterid");
		// A record counts as original only when masterid is set and equals its own id. For
		// example, id 100 with masterid 100 passes, while id 101 with masterid 100 looks up the
		// current record using 100 in the boid argument.
		if (masteridValue == 0 || idValue != masteridValue) {
			// 非原始数据，查询原始数据
			DynamicObject originalCurDy = HisCommonEntityRepository.getNonLineRelCurEffectingDy(serviceHelper, curDy.getLong("masterid"));
			// A missing original adds no error; only an original with enable "0" blocks the
			// change.
			if (!HRObjectUtils.isEmpty(originalCurDy)) {
				if (HRStringUtils.equals(originalCurDy.getString("enable"), "0")) {
					addErrorMessage(data, ResManager.loadKDString("变更失败，若变更后此个性化数据将置为“可用”状态，与原始数据“禁用”状态冲突，不允许变更。",
							"HisNonLineTimeTplValidator_2", "hrmp-hbp-opplugin", new Object[0]));
				}
			}
		}
	}


	/**
	 * @description： 变更数据的非法校验
	 * @param data
	 */
	private void checkChange(ExtendedDataEntity data) {
		DynamicObject dy = data.getDataEntity();
		//当前数据是否是暂存
		String dataStatus = dy.getString("datastatus");

		// Only the TEMP status may be confirmed; any other datastatus adds the error.
		if (!HRStringUtils.equals(dataStatus, EnumHisDataVersionStatus.TEMP.getStatus())) {
			addErrorMessage(data,
					ResManager.loadKDString("确认变更失败，仅支持操作“暂存”数据版本。", "HisNonLineTimeTplValidator_1",
							"hrmp-hbp-opplugin", new Object[0]));

		}
	}

	/**
	 * 非模板删除前的非法性校验
	 *
	 * @param data
	 */
	private void checkDelete(ExtendedDataEntity data) {
		DynamicObject dy = data.getDataEntity();
		//当前数据是否是暂存
		String dataStatus = dy.getString("datastatus");

		// Same rule as for confirming a change: any status other than TEMP rejects the delete.
		if (!HRStringUtils.equals(dataStatus, EnumHisDataVersionStatus.TEMP.getStatus())) {
			addErrorMessage(data,
					ResManager.loadKDString("删除失败，只允许删除“暂存”数据版本。", "HisNonLineTimeTplValidator_0",
							"hrmp-hbp-opplugin", new Object[0]));

		}
	}


	private void validateUnAuditDataOp(ExtendedDataEntity data) {
		DataEntityPropertyCollection properties = data.getDataEntity().getDataEntityType().getProperties();
		// Entity types that lack either the status or the enable property are skipped, so the
		// check runs only where both exist.
		if (!(properties.containsKey("status") && properties.containsKey("enable"))) {
			return;
		}
		DynamicObject dynamicObject = data.getDataEntity();
		String status = dynamicObject.getString("status");
		String enable = dynamicObject.getString("enable");
		// Only the combination status C with enable 1 is rejected; for example, status C with
		// enable 0 passes.
		if (HRStringUtils.equals(status, "C") && HRStringUtils.equals(enable, "1")) {
			addErrorMessage(data, ResManager.loadKDString("反审核失败，数据已记录历史，不允许反审核。", "HisLineTimeTplValidator_06",
					"hrmp-hbp-opplugin", new Object[0]));
		}
	}

}
