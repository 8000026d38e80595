/*
 * Tests HisLineTimeTplValidator across save, insert, delete, confirm change, disable, enable and
 * unaudit. Rows are stored first; submitted versions then go through messages under an operation
 * key and options. storeCurrent writes a boid's current row with masterid, enable and initstatus,
 * and the checks read that row for personalization, back-fill state and enable state.
 */
package kd.hr.hbp.opplugin.web.hismodel.validator;

import static kd.hr.hbp.opplugin.PlatformRun.hisType;
import static kd.hr.hbp.opplugin.PlatformRun.messages;
import static kd.hr.hbp.opplugin.PlatformRun.option;
import static kd.hr.hbp.opplugin.PlatformRun.stored;
import static kd.hr.hbp.opplugin.PlatformRun.version;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;

import org.junit.jupiter.api.Test;

class HisLineTimeTplValidatorTest {

    /**
     * Names 2024-01-01, the start date that storeCurrent writes.
     */
    private static final String INIT = "边界初始化数据补录未完成，不允许操作边界日期2024-01-01及之后的数据。";

    private final DynamicObjectType type = hisType("hbp_hisline", "status", "initstatus");

    /**
     * The current row of a boid: its id is the boid.
     */
    private void storeCurrent(long boId, long masterId, String enable, String initStatus) {
        stored(version(type, boId, boId, "2024-01-01", "2999-12-31", "1", true, "masterid", masterId,
                "enable", enable, "initstatus", initStatus));
    }

    @Test
    void saveOnInsertPageRefusesStartBeforeCurrentVersionStart() {
        stored(version(type, 101, 100, "2024-01-01", "2999-12-31", "1", false));
        // Stored effective version 101 starts 2024-01-01, so a temp version from 2023-06-01 is
        // refused on the insert page.
        assertEquals(List.of("0: 变更生效日期应晚于或等于当前生效日期：2024-01-01。"), messages(new HisLineTimeTplValidator(),
                "save", option("his_action", "open_insert_data_page"),
                version(type, 201, 100, "2023-06-01", "2023-12-31", "-1", false)));
        // With currentDataEffDate set to 2023-06-01 the same row passes, so the option is compared
        // in place of the stored start.
        assertEquals(List.of(), messages(new HisLineTimeTplValidator(), "save",
                option("his_action", "open_insert_data_page", "currentDataEffDate", "2023-06-01"),
                version(type, 201, 100, "2023-06-01", "2023-12-31", "-1", false)));
    }

    @Test
    void saveRefusesStartBeforePersonalizationDate() {
        storeCurrent(100, 50, "1", "1");
        stored(version(type, 101, 100, "2024-03-01", "2999-12-31", "1", false));
        stored(version(type, 102, 100, "2023-01-01", "2999-12-31", "-1", false));
        // The date cited is the start of effective version 101, not of the earlier temp version
        // 102, and 2024-02-01 falls before it.
        assertEquals(List.of("0: 生效日期应晚于或等于维护个性化数据的日期：2024-03-01。"), messages(new HisLineTimeTplValidator(),
                "save", option(), version(type, 201, 100, "2024-02-01", "2999-12-31", "-1", false)));
    }

    @Test
    void saveRefusesDataFromBoundaryDateUntilBackFillIsComplete() {
        storeCurrent(100, 0, "1", "0");
        // With initstatus 0 on the current row, a version from 2024-05-01 is refused; the
        // ispersonalizedata option below lets the same row through.
        assertEquals(List.of("0: " + INIT), messages(new HisLineTimeTplValidator(), "save", option(),
                version(type, 201, 100, "2024-05-01", "2999-12-31", "-1", false)));
        assertEquals(List.of(), messages(new HisLineTimeTplValidator(), "save", option("ispersonalizedata", "1"),
                version(type, 201, 100, "2024-05-01", "2999-12-31", "-1", false)));
    }

    @Test
    void deleteAndConfirmChangeTakeTempVersionsOnly() {
        storeCurrent(100, 0, "1", "0");
        // Only temp status -1 passes. In confirm change, row 1's state message comes before row
        // 0's back-fill message.
        assertEquals(List.of("1: 删除失败，只允许删除“暂存”数据版本。"), messages(new HisLineTimeTplValidator(), "his_delete",
                option(), version(type, 201, 100, "2024-05-01", "2999-12-31", "-1", false),
                version(type, 202, 100, "2024-05-01", "2999-12-31", "1", false)));
        // the refused row is not checked again for the back-fill
        assertEquals(List.of("1: 确认变更失败，仅支持操作“暂存”数据版本。", "0: " + INIT), messages(new HisLineTimeTplValidator(),
                "confirmchange", option(), version(type, 201, 100, "2024-05-01", "2999-12-31", "-1", false),
                version(type, 202, 100, "2024-05-01", "2999-12-31", "1", false)));
    }

    @Test
    void insertHistoryChecksBackFill() {
        storeCurrent(100, 0, "1", "0");
        // Row 1 starts on 2024-01-01 itself and is refused, so the boundary date is inclusive; row
        // 0 ends before it and passes.
        assertEquals(List.of("1: " + INIT), messages(new HisLineTimeTplValidator(), "insertdata_his", option(),
                version(type, 201, 100, "2023-01-01", "2023-12-31", "-1", false),
                version(type, 202, 100, "2024-01-01", "2024-12-31", "-1", false)));
    }

    @Test
    void disableRefusesDisabledDataEarlyDatesAndDataDisabledFromThatDate() {
        storeCurrent(100, 0, "0", "1");
        // The stored current row decides: it is disabled, although the submitted row carries
        // enable 1.
        assertEquals(List.of("0: 数据已为禁用状态。"), messages(new HisLineTimeTplValidator(), "his_disable",
                option("hisDisableDate", "2025-01-01"),
                version(type, 101, 100, "2024-01-01", "2999-12-31", "1", false, "enable", "1")));

        stored(version(type, 101, 100, "2024-01-01", "2999-12-31", "1", false, "enable", "0"));
        storeCurrent(200, 0, "1", "1");
        storeCurrent(300, 30, "1", "1");
        stored(version(type, 301, 300, "2024-06-01", "2999-12-31", "1", false, "enable", "1"));
        storeCurrent(400, 40, "1", "1");
        stored(version(type, 401, 400, "2025-06-01", "2999-12-31", "1", false, "enable", "1"));
        // With disable date 2025-01-01, row 1 starts later, on 2025-03-01. Row 2's personalization
        // date, 2024-06-01, is earlier and passes; row 3's, 2025-06-01, is later. Row 0's message
        // comes last.
        List<String> found = messages(new HisLineTimeTplValidator(), "his_disable",
                option("hisDisableDate", "2025-01-01"),
                version(type, 101, 100, "2024-01-01", "2999-12-31", "1", false, "enable", "1"),
                version(type, 201, 200, "2025-03-01", "2999-12-31", "0", false, "enable", "1"),
                version(type, 301, 300, "2024-01-01", "2999-12-31", "1", false, "enable", "1"),
                version(type, 401, 400, "2024-01-01", "2999-12-31", "1", false, "enable", "1"));
        // the disable date, not the version's start, is held against the personalization date
        assertEquals(List.of("1: 禁用失败，禁用日期早于此数据的生效日期：2025-03-01。",
                "3: 禁用日期应晚于或等于维护个性化数据的日期：2025-06-01。",
                "0: 数据已在2025-01-01之后被禁用。"), found);
    }

    @Test
    void enableRefusesEnabledDataAndThrowsWhenCountsDiffer() {
        storeCurrent(100, 0, "1", "1");
        storeCurrent(200, 0, "0", "1");
        assertEquals(List.of("0: 数据已为启用状态。"), messages(new HisLineTimeTplValidator(), "enable", option(),
                version(type, 101, 100, "2024-01-01", "2999-12-31", "1", false),
                version(type, 201, 200, "2024-01-01", "2999-12-31", "1", false)));
        // Boid 900 has no stored current row, so the validator throws KDBizException rather than
        // adding a message.
        assertThrows(KDBizException.class, () -> messages(new HisLineTimeTplValidator(), "enable", option(),
                version(type, 201, 200, "2024-01-01", "2999-12-31", "1", false),
                version(type, 901, 900, "2024-01-01", "2999-12-31", "1", false)));
    }

    @Test
    void unauditRefusesAuditedEnabledData() {
        // Both rows are enabled; status C is refused and status B passes.
        assertEquals(List.of("0: 反审核失败，数据已记录历史，不允许反审核。"), messages(new HisLineTimeTplValidator(), "unaudit",
                option(), version(type, 100, 100, "2024-01-01", "2999-12-31", "1", true, "status", "C", "enable", "1"),
                version(type, 200, 200, "2024-01-01", "2999-12-31", "1", true, "status", "B", "enable", "1")));
    }
}
