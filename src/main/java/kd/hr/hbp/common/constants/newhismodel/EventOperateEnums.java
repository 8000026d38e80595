/*
 * Event status values built from the version status codes, so CHANGE_BEFORE_STATUS_TEMP holds
 * "-1".
 */
package kd.hr.hbp.common.constants.newhismodel;

/**
 * 变更事件的状态值
 */
public enum EventOperateEnums {

    /**
     * 变更前为暂存
     */
    CHANGE_BEFORE_STATUS_TEMP(EnumHisDataVersionStatus.TEMP.getStatus());

    private final String value;

    EventOperateEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
