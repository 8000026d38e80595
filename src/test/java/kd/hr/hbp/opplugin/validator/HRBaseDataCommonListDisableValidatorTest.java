/*
 * Runs the disable check of HRBaseDataCommonListDisableValidator over three rows of a registered
 * base data type and expects a message only for the pending row.
 */
package kd.hr.hbp.opplugin.validator;

import static kd.hr.hbp.opplugin.PlatformRun.messages;
import static kd.hr.hbp.opplugin.PlatformRun.option;
import static kd.hr.hbp.opplugin.PlatformRun.register;
import static kd.hr.hbp.opplugin.PlatformRun.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import org.junit.jupiter.api.Test;

class HRBaseDataCommonListDisableValidatorTest {

    @Test
    void disableRefusesPendingData() {
        DynamicObjectType type = register(new DynamicObjectType("hbp_basedata", "基础资料", "enable"));
        // Only enable value 10, on row 1, is refused; 1 and 0 both pass.
        assertEquals(List.of("1: 待启用数据不允许禁用。"), messages(new HRBaseDataCommonListDisableValidator(), "disable",
                option(), row(type, "enable", "1"), row(type, "enable", "10"), row(type, "enable", "0")));
    }
}
