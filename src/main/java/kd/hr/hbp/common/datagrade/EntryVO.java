/*
 * One condition or result item, known by its name.
 */
package kd.hr.hbp.common.datagrade;

/**
 * 数据分级的条件或结果项
 */
public class EntryVO {

    private String name;

    public String getName() {
        return name;
    }
}
