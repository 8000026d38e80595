/*
 * For the save, confirm-change and confirm-change-without-audit operations, this checks the first
 * entity of the batch when it comes from a timeline version page. It loads the stored record by
 * boid and stops if that record is its own master. Otherwise it queries the master's versions
 * whose effective range overlaps the entity's, whose enable flag is "0" and whose status is
 * to-be-effective, effecting or invalided. Any such versions are listed by date range, in the
 * user's date format, in one error message.
 */
package kd.hr.hbp.opplugin.web.hismodel.validator;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.constants.newhismodel.HisFieldNameConstants;
import kd.hr.hbp.common.constants.newhismodel.HisLineTimeTplConstants;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * kd.hr.hbp.opplugin.web.hismodel.validator.HisLineTimeBdTplValidator
 * <p>基础数据时间维度业务模版 操作校验器</p>
 *
 */
public class HisLineTimeBdTplValidator extends AbstractValidator implements HisFieldNameConstants, HisLineTimeTplConstants {

	private static final Log LOGGER = LogFactory.getLog(HisLineTimeBdTplValidator.class);

	@Override
	public void validate() {
		// Timing is logged for every operation key, including those that skip validation.
		long start = System.currentTimeMillis();

		String operation = this.getOperateKey();
		switch (operation) {
			case "save":
			case "confirmchange":
			case "confirmchangenoaudit":
				validMasterEnable();
				break;
			default:
				break;
		}
		LOGGER.info("hisImport_HisLineTimeBdTplValidator, operate: {}, time: {}, dataCount: {}",
				operation, System.currentTimeMillis() - start, this.dataEntities.length);

	}

	/**
	 * 校验原始数据在生效日期范围内是否存在禁用的有效版本(状态)
	 */
	private void validMasterEnable() {
		// Only the first entity of the batch is read here.
		DynamicObject dataEntity = this.getDataEntities()[0].getDataEntity();

		// 只校验时间线变更页面
		String hisAction = this.getOption().getVariableValue("his_action", null);
		if (!isHisLineVersionChangePage(hisAction, dataEntity)) {
			return;
		}

		Object boId = dataEntity.get("boid");
		HRBaseServiceHelper helper = new HRBaseServiceHelper(this.entityKey);

		// 若数据本身即为原始数据, 则无需进行校验
		DynamicObject currentDy = helper.queryOriginalOne("id, masterid", boId);
		if (Objects.equals(currentDy.get("id"), currentDy.get("masterid"))) {
			return;
		}

		// 若原始数据在变更后生效日期范围内, 存在(有效状态的)禁用版本时, 则校验不通过
		QFilter boIdQFilter = new QFilter("boid", "=", currentDy.get("masterid"));
		QFilter versionQFilter = new QFilter("iscurrentversion", "=", '0');
		// Two ranges overlap when each starts no later than the other ends; an entity covering
		// days 1–10 matches a version covering days 10–20, since 10 <= 10 and 20 >= 1.
		QFilter effDateQFilter = new QFilter("bsed", "<=", dataEntity.get("bsled"))
				.and(new QFilter("bsled", ">=", dataEntity.get("bsed")));
		QFilter enableQFilter = new QFilter("enable", "=", "0");
		QFilter statusFilter = new QFilter("datastatus", "in",
				Arrays.asList(EnumHisDataVersionStatus.TO_BE_EFFECT.getStatus(),
						EnumHisDataVersionStatus.EFFECTING.getStatus(),
						EnumHisDataVersionStatus.INVALIDED.getStatus()));
		DynamicObjectCollection validDataCol = helper.queryOriginalCollection("id, bsed, bsled",
				new QFilter[]{boIdQFilter, versionQFilter, effDateQFilter, enableQFilter, statusFilter});
		if (validDataCol.isEmpty()) {
			return;
		}

		SimpleDateFormat format = HRDateTimeUtils.getUserSettingFormat();
		StringBuilder tips = new StringBuilder();
		for (DynamicObject dy : validDataCol) {
			tips.append(format.format(dy.getDate("bsed"))).append('~').append(format.format(dy.getDate("bsled"))).append('、');
		}
		addErrorMessage(this.getDataEntities()[0],
				String.format(ResManager.loadKDString(
						"变更失败，若变更后此个性化数据将在%1$s~%2$s置为“可用”状态，与原始数据%3$s的“禁用”状态冲突，不允许变更。",
						"HisLineTimeBdTplValidator_02", "hrmp-hbp-opplugin"),
						format.format(dataEntity.get("bsed")), format.format(dataEntity.get("bsled")), tips.substring(0, tips.length() - 1)));
	}

	/**
	 * 是否在 时间线维度变更的页面
	 */
	private boolean isHisLineVersionChangePage(String action, DynamicObject dataEntity) {
		String dataStatus = dataEntity.getString("datastatus");
		// && binds tighter than ||, so the temp-status requirement applies only to the open and
		// modify pages; the insert and copy pages pass whatever the status.
		return (HRStringUtils.equals(action, "open_data_page")
				|| HRStringUtils.equals(action, "modify_data_page"))
				&& HRStringUtils.equals(dataStatus, EnumHisDataVersionStatus.TEMP.getStatus())
				|| HRStringUtils.equals(action, "open_insert_data_page")
				|| HRStringUtils.equals(action, "open_copy_his_data_page");
	}

}
