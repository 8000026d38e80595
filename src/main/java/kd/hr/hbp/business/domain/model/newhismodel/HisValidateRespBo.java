/*
 * Immutable result of a date check: an error flag and message, plus whichever details the check
 * fills in. These can be the checked range, the pair of clashing row indexes, the boid or the set
 * of row indexes to report; unused details stay null.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 校验结果
 */
public class HisValidateRespBo {

    private final boolean error;

    private final String msg;

    private final EffStartEndDateBo effStartEndDateBo;

    /**
     * 冲突的两行的序号
     */
    private final Pair<Integer, Integer> rowPair;

    private final Long boId;

    /**
     * Filled by validateVersionDisconnect with the submitted rows beside a gap; the other results
     * built in these files leave it null.
     */
    private final Set<Integer> dataEntityIndexSet;

    public HisValidateRespBo(boolean error, String msg, EffStartEndDateBo effStartEndDateBo,
            Pair<Integer, Integer> rowPair, Long boId, Set<Integer> dataEntityIndexSet) {
        this.error = error;
        this.msg = msg;
        this.effStartEndDateBo = effStartEndDateBo;
        this.rowPair = rowPair;
        this.boId = boId;
        this.dataEntityIndexSet = dataEntityIndexSet;
    }

    /**
     * Error with only a message; range, rows, boid and index set are all null, so readers of those
     * must check for null.
     */
    public static HisValidateRespBo error(String msg) {
        return new HisValidateRespBo(true, msg, null, null, null, null);
    }

    public boolean isError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public EffStartEndDateBo getEffStartEndDateBo() {
        return effStartEndDateBo;
    }

    public Pair<Integer, Integer> getRowPair() {
        return rowPair;
    }

    public Long getBoId() {
        return boId;
    }

    public Set<Integer> getDataEntityIndexSet() {
        return dataEntityIndexSet;
    }
}
