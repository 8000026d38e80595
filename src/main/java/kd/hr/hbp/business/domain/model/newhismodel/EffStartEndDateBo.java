/*
 * Holds one version's effective range as a start and an end Date, both fixed at construction, plus
 * a mutable id and the index of the submitted row it came from.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.Date;

/**
 * 一个版本的生效日期段
 */
public class EffStartEndDateBo {

    /**
     * Version id; validateVersionDisconnect compares it to drop stored versions that a submitted
     * version replaces.
     */
    private Long id;

    /**
     * 提交行的序号，库中的版本为-1
     */
    private int dataEntityIndex = -1;

    private final Date effStartDate;

    private final Date effEndDate;

    public EffStartEndDateBo(Date effStartDate, Date effEndDate) {
        this.effStartDate = effStartDate;
        this.effEndDate = effEndDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }

    public Date getEffStartDate() {
        return effStartDate;
    }

    public Date getEffEndDate() {
        return effEndDate;
    }
}
