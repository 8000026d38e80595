/*
 * Tests HisNonLineTimeTplValidator, where each row is its own current version with no date range.
 * Delete and confirm change accept only temp data, and unaudit refuses audited, enabled data.
 * Change refuses a personalized row whose original, found by masterid, is disabled.
 */
package kd.hr.hbp.opplugin.web.hismodel.validator;

import static kd.hr.hbp.opplugin.PlatformRun.hisType;
import static kd.hr.hbp.opplugin.PlatformRun.messages;
import static kd.hr.hbp.opplugin.PlatformRun.option;
import static kd.hr.hbp.opplugin.PlatformRun.row;
import static kd.hr.hbp.opplugin.PlatformRun.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;

class HisNonLineTimeTplValidatorTest {

    private final DynamicObjectType type = hisType("hbp_hisnonline", "status");

    /**
     * Differs from type by the ctrlstrategy field; the change test runs the same stored data
     * against both types.
     */
    private final DynamicObjectType controlled = hisType("hbp_hisnonline_ctrl", "ctrlstrategy");

    private static DynamicObject data(DynamicObjectType type, long id, long boId, Object... more) {
        // Each row starts with id, boid and iscurrentversion true, and the field pairs in more are
        // appended after them.
        return row(type, ArrayUtils.addAll(new Object[]{"id", id, "boid", boId, "iscurrentversion", true}, more));
    }

    @Test
    void deleteAndConfirmChangeTakeTempDataOnly() {
        // Only datastatus -1 passes: row 1 (status 1) cannot be deleted, and below, row 0 (status
        // 0) cannot be confirmed.
        assertEquals(List.of("1: 删除失败，只允许删除“暂存”数据版本。"), messages(new HisNonLineTimeTplValidator(), "deletehis",
                option(), data(type, 1, 1, "datastatus", "-1"), data(type, 2, 2, "datastatus", "1")));
        assertEquals(List.of("0: 确认变更失败，仅支持操作“暂存”数据版本。"), messages(new HisNonLineTimeTplValidator(),
                "audithisconfirmchange", option(), data(type, 1, 1, "datastatus", "0"),
                data(type, 2, 2, "datastatus", "-1")));
    }

    @Test
    void unauditRefusesAuditedEnabledData() {
        // Both rows have status C; only the enabled one is refused.
        assertEquals(List.of("0: 反审核失败，数据已记录历史，不允许反审核。"), messages(new HisNonLineTimeTplValidator(), "unaudit",
                option(), data(type, 1, 1, "status", "C", "enable", "1"), data(type, 2, 2, "status", "C", "enable", "0")));
    }

    @Test
    void changeRefusesPersonalizedDataWhoseOriginalIsDisabled() {
        stored(data(controlled, 50, 50, "masterid", 50L, "enable", "0"));
        stored(data(controlled, 100, 100, "masterid", 50L, "enable", "0"));
        stored(data(controlled, 60, 60, "masterid", 60L, "enable", "1"));
        stored(data(controlled, 200, 200, "masterid", 60L, "enable", "0"));
        stored(data(controlled, 300, 300, "masterid", 50L, "enable", "1"));
        // Row 100's original, 50, is disabled, so row 100 is refused. Row 200's original, 60, is
        // enabled. Row 300 also points to 50 but is stored enabled, and it passes.
        assertEquals(List.of("0: 变更失败，若变更后此个性化数据将置为“可用”状态，与原始数据“禁用”状态冲突，不允许变更。"),
                messages(new HisNonLineTimeTplValidator(), "changesave", option(), data(controlled, 100, 100),
                        data(controlled, 200, 200), data(controlled, 300, 300)));
        // without base data control there is no original to conflict with
        stored(data(type, 50, 50, "masterid", 50L, "enable", "0"));
        stored(data(type, 100, 100, "masterid", 50L, "enable", "0"));
        assertEquals(List.of(), messages(new HisNonLineTimeTplValidator(), "confirmchange", option(), data(type, 100, 100)));
    }
}
