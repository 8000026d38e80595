/*
 * Tests the date rules in HisValidateService and HisEffDateCommonService with rows and dates built
 * by PlatformRun. One test takes commonValidate through a missing start, an end past 2999-12-31,
 * an open end defaulted to 2999-12-31 and an entity without bsed. The other checks that
 * validateVersionDisconnect reports a gap, and that continuity is judged against the latest end so
 * far, not the previous version's end.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import static kd.hr.hbp.opplugin.PlatformRun.date;
import static kd.hr.hbp.opplugin.PlatformRun.hisType;
import static kd.hr.hbp.opplugin.PlatformRun.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.domain.model.newhismodel.EffStartEndDateBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisValidateRespBo;

import org.junit.jupiter.api.Test;

class HisDateRulesTest {

    /**
     * The row index also sets the id, so index 0 gets id 200 and stored index -1 gets 199; the ids
     * differ, so no stored version is dropped as replaced.
     */
    private static EffStartEndDateBo range(String start, String end, int dataEntityIndex) {
        EffStartEndDateBo range = new EffStartEndDateBo(date(start), date(end));
        range.setDataEntityIndex(dataEntityIndex);
        range.setId(200L + dataEntityIndex);
        return range;
    }

    @Test
    void commonValidateChecksStartEndAndMaximumDate() {
        HisValidateService service = HisValidateService.getInstance();
        DynamicObject dy = row(hisType("hbp_hisdates"));
        assertEquals("生效日期不能为空。", service.commonValidate(dy, null, date("2025-01-01"), false).getMsg());
        assertEquals("失效日期不能晚于2999-12-31。",
                service.commonValidate(dy, date("2025-01-01"), date("3000-01-01"), true).getMsg());
        HisValidateRespBo open = service.commonValidate(dy, date("2025-01-01"), null, false);
        assertEquals(date("2999-12-31"), open.getEffStartEndDateBo().getEffEndDate());
        // A type without bsed, so commonValidate returns null before it reaches the null start.
        DynamicObjectType withoutDates = new DynamicObjectType("hbp_nodates", "hbp_nodates", "id");
        assertNull(service.commonValidate(new DynamicObject(withoutDates), null, null, true));
    }

    @Test
    void versionDisconnectFindsGapsOnEitherSideAgainstTheLatestEnd() {
        HisEffDateCommonService service = HisEffDateCommonService.getInstance();
        // New 2024-01-01..2024-03-31 allows a next start of 2024-04-01, so stored 2024-06-01 is a
        // gap, and only new row 0 is reported.
        HisValidateRespBo gap = service.validateVersionDisconnect(new EffStartEndDateBo[]{
                range("2024-01-01", "2024-03-31", 0)}, List.of(range("2024-06-01", "2999-12-31", -1)), 100L);
        assertTrue(gap.isError());
        assertEquals(Set.of(0), gap.getDataEntityIndexSet());
        // a short version inside a long one leaves no gap before the next
        assertNull(service.validateVersionDisconnect(new EffStartEndDateBo[]{range("2024-02-01", "2024-02-28", 0),
                range("2024-05-01", "2999-12-31", 1)}, List.of(range("2024-01-01", "2999-12-31", -1)), 100L));
    }
}
