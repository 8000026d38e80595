/*
 * Root of the data-grade JSON; a missing head stays null.
 */
package kd.hr.hbp.common.datagrade;

/**
 * 数据分级参数：{"head":{"condition":[...],"result":[...]}}
 */
public class DataGradeTableVO {

    private DataGradeHeadVO head;

    public DataGradeHeadVO getHead() {
        return head;
    }
}
