/*
 * Maps each version state to the text code stored in datastatus, from "-1" for temp to "2" for
 * invalid; queries compare these codes as strings.
 */
package kd.hr.hbp.common.constants.newhismodel;

/**
 * 数据版本状态（datastatus）
 */
public enum EnumHisDataVersionStatus {

    /**
     * 暂存
     */
    TEMP("-1"),
    /**
     * 待生效
     */
    TO_BE_EFFECT("0"),
    /**
     * 生效中
     */
    EFFECTING("1"),
    /**
     * 已失效
     */
    INVALIDED("2");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
