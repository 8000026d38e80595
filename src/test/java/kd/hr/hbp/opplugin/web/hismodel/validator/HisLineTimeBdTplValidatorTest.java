/*
 * Tests the HisLineTimeBdTplValidator check on a personalized base data row changed on the modify
 * page: after the change the row must not become available over dates when its original is
 * disabled. The original is reached through the masterid of the stored current row.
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

import org.junit.jupiter.api.Test;

class HisLineTimeBdTplValidatorTest {

    private final DynamicObjectType type = hisType("hbp_hislinebd");

    @Test
    void changeRefusesPersonalizedRangeMeetingDisabledOriginalVersions() {
        // Current row 100 points to masterid 50, whose versions 51 to 54 follow.
        stored(version(type, 100, 100, "2024-01-01", "2999-12-31", "1", true, "masterid", 50L));
        stored(version(type, 51, 50, "2024-01-01", "2024-03-01", "2", false, "enable", "0"));
        stored(version(type, 52, 50, "2024-03-02", "2024-06-30", "2", false, "enable", "1"));
        stored(version(type, 53, 50, "2024-07-01", "2999-12-31", "1", false, "enable", "0"));
        stored(version(type, 54, 50, "2023-01-01", "2023-12-31", "2", false, "enable", "0"));
        // Disabled original versions 51 and 53 overlap the range from 2024-03-01, version 51 only
        // by its end date. Version 54 ends in 2023 and version 52 is enabled, so neither is
        // listed.
        assertEquals(List.of("0: 变更失败，若变更后此个性化数据将在2024-03-01~2999-12-31置为“可用”状态，"
                        + "与原始数据2024-01-01~2024-03-01、2024-07-01~2999-12-31的“禁用”状态冲突，不允许变更。"),
                messages(new HisLineTimeBdTplValidator(), "save", option("his_action", "modify_data_page"),
                        version(type, 201, 100, "2024-03-01", "2999-12-31", "-1", false)));
        // not a change page: an effective version opened for viewing
        assertEquals(List.of(), messages(new HisLineTimeBdTplValidator(), "confirmchange",
                option("his_action", "open_data_page"), version(type, 201, 100, "2024-03-01", "2999-12-31", "1", false)));
    }
}
