/*
 * Head of the data-grade JSON, holding condition and result entry lists; it has only getters, so
 * JSON binds its fields directly, as HRJSONUtils' mapper does.
 */
package kd.hr.hbp.common.datagrade;

import java.util.List;

/**
 * 数据分级表头：条件与结果
 */
public class DataGradeHeadVO {

    private List<EntryVO> condition;

    private List<EntryVO> result;

    public List<EntryVO> getCondition() {
        return condition;
    }

    public List<EntryVO> getResult() {
        return result;
    }
}
