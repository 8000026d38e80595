/*
 * Tests the date checks that HisSaveValidator runs on a boid's versions: start after end, missing
 * end, overlap among submitted versions and stored temp versions, and a gap against stored
 * versions at audit. Which checks run depends on the operation, the page, the import type and
 * whether the entity's import needs audit.
 */
package kd.hr.hbp.opplugin.web.hismodel.validator;

import static kd.hr.hbp.opplugin.PlatformRun.hisType;
import static kd.hr.hbp.opplugin.PlatformRun.messages;
import static kd.hr.hbp.opplugin.PlatformRun.option;
import static kd.hr.hbp.opplugin.PlatformRun.stored;
import static kd.hr.hbp.opplugin.PlatformRun.version;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.common.cache.HRAppCache;

import org.junit.jupiter.api.Test;

class HisSaveValidatorTest {

    private static final String OVERLAP = "生效日期段与其他版本的生效日期段交叉，请修改。";

    private static final String DISCONNECT = "生效日期与已有版本的时间线断开，请修改。";

    private final DynamicObjectType type = hisType("hbp_hissave", "status");

    @Test
    void saveRefusesPersonalizedToBeEffectiveData() {
        // Status 0, to be effective, is refused when ispersonalizedata is 1.
        assertEquals(List.of("0: 不允许个性化待生效数据。"), messages(new HisSaveValidator(), "save",
                option("ispersonalizedata", "1"), version(type, 201, 100, "2025-01-01", "2025-12-31", "0", false)));
    }

    @Test
    void saveFlagsOverlappingSubmittedVersionsAndStoredTempVersions() {
        // the stored copy of a submitted row is not compared; another stored temp version is
        stored(version(type, 201, 100, "2020-01-01", "2020-12-31", "-1", false));
        stored(version(type, 300, 100, "2027-01-01", "2027-12-31", "-1", false));
        List<String> found = messages(new HisSaveValidator(), "save", option(),
                version(type, 201, 100, "2025-01-01", "2025-06-30", "-1", false),
                version(type, 202, 100, "2025-06-30", "2025-12-31", "-1", false),
                version(type, 203, 100, "2026-06-01", "2027-01-01", "-1", false),
                version(type, 204, 400, "2025-01-01", "2025-12-31", "-1", false));
        // Rows 0 and 1 share 2025-06-30, so ranges that touch on one day overlap. Row 2 ends on
        // 2027-01-01, the start of stored temp version 300. Row 3 belongs to another boid.
        assertEquals(List.of("0: " + OVERLAP, "1: " + OVERLAP, "2: " + OVERLAP), found);
    }

    @Test
    void submitChecksDatesAndLeavesSectionsOfCurrentVersionsOrRevisePage() {
        // Row 1 starts 2026-01-01 but ends 2025-12-31.
        assertEquals(List.of("1: 生效日期不能晚于失效日期。"), messages(new HisSaveValidator(), "submit", option(),
                version(type, 201, 100, "2025-01-01", "2025-12-31", "-1", false),
                version(type, 202, 100, "2026-01-01", "2025-12-31", "-1", false)));
        // Rows 0 and 1 overlap, but row 0 is marked current and no overlap is reported.
        assertEquals(List.of(), messages(new HisSaveValidator(), "submit", option(),
                version(type, 201, 100, "2025-01-01", "2025-12-31", "-1", true),
                version(type, 202, 100, "2025-06-01", "2025-12-31", "-1", false)));
        // The same overlap is not reported when fromPage is revise.
        assertEquals(List.of(), messages(new HisSaveValidator(), "submit", option("fromPage", "revise"),
                version(type, 201, 100, "2025-01-01", "2025-12-31", "-1", false),
                version(type, 202, 100, "2025-06-01", "2025-12-31", "-1", false)));
    }

    @Test
    void auditRefusesNewVersionThatLeavesGapInTimeLine() {
        stored(version(type, 101, 100, "2024-01-01", "2024-06-30", "2", false));
        stored(version(type, 102, 100, "2024-07-01", "2999-12-31", "1", false));
        stored(version(type, 501, 500, "2024-01-01", "2024-06-30", "1", false));
        // 102 is replaced by the submitted version with its id, which starts a day late
        List<String> found = messages(new HisSaveValidator(), "audit", option(),
                version(type, 102, 100, "2024-07-02", "2999-12-31", "0", false),
                version(type, 502, 500, "2024-07-01", "2999-12-31", "0", false));
        // Row 0 starts 2024-07-02, leaving 2024-07-01 uncovered after version 101. Row 1 starts
        // the day after 501 ends, so it passes.
        assertEquals(List.of("0: " + DISCONNECT), found);
    }

    @Test
    void confirmChangeChecksDatesAndTimeLineButNotSections() {
        stored(version(type, 101, 100, "2024-01-01", "2024-06-30", "1", false));
        // Rows 0 and 1 overlap from 2024-08-01 without a message, and row 0 starts the day after
        // 101 ends; only row 2, which has no end date, is refused.
        List<String> found = messages(new HisSaveValidator(), "confirmchange", option(),
                version(type, 201, 100, "2024-07-01", "2999-12-31", "-1", false),
                version(type, 202, 100, "2024-08-01", "2999-12-31", "-1", false),
                version(type, 203, 600, "2024-08-01", null, "-1", false));
        assertEquals(List.of("2: 失效日期不能为空。"), found);
    }

    @Test
    void overrideImportChecksSectionsOnlyWhenItsVersionsNeedAudit() {
        DynamicObjectType noAudit = hisType("hbp_hissave_noaudit");
        // The noAudit type has no status field, unlike type, and under override import its
        // overlapping rows pass.
        assertEquals(List.of(), messages(new HisSaveValidator(), "save", option("importtype", "override"),
                version(noAudit, 201, 100, "2025-01-01", "2025-12-31", "-1", false),
                version(noAudit, 202, 100, "2025-06-01", "2025-12-31", "-1", false)));
        // For type under overridenew, the same overlap is reported on both rows.
        assertEquals(List.of("0: " + OVERLAP, "1: " + OVERLAP), messages(new HisSaveValidator(), "confirmchange",
                option("importtype", "overridenew"),
                version(type, 201, 100, "2025-01-01", "2025-12-31", "-1", false),
                version(type, 202, 100, "2025-06-01", "2025-12-31", "-1", false)));
        // a cached answer wins over the entity's own
        HRAppCache.get("hbp").put("HisImportNeedAudit_hbp_hissave_noaudit_1", Boolean.TRUE);
        // Two messages: the overlap is now reported on both rows.
        assertEquals(2, messages(new HisSaveValidator(), "save", option("importtype", "override"),
                version(noAudit, 201, 100, "2025-01-01", "2025-12-31", "-1", false),
                version(noAudit, 202, 100, "2025-06-01", "2025-12-31", "-1", false)).size());
    }
}
