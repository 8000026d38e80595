/*
 * Tests HRDataGradeValidator on two paths. For a save-like operation it scans name, description
 * and the condition and result names inside datagradeparam for XSS text. For delete it looks for
 * stored salary formula rows that list the grade's uniquecode.
 */
package kd.hr.hbp.opplugin.validator;

import static kd.hr.hbp.opplugin.PlatformRun.messages;
import static kd.hr.hbp.opplugin.PlatformRun.option;
import static kd.hr.hbp.opplugin.PlatformRun.register;
import static kd.hr.hbp.opplugin.PlatformRun.row;
import static kd.hr.hbp.opplugin.PlatformRun.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import org.junit.jupiter.api.Test;

class HRDataGradeValidatorTest {

    /**
     * The display names 名称 and 描述 given here are the ones quoted in the field messages.
     */
    private final DynamicObjectType type = register(new DynamicObjectType("hbp_datagrade", "数据分级",
            "datagradeparam", "uniquecode").addProperty("name", "名称").addProperty("description", "描述"));

    private DynamicObject grade(String name, String description, String conditionName, String resultName) {
        // datagradeparam is JSON with one head condition and one head result, so each row carries
        // exactly one name of each kind and an empty entry list.
        String param = String.format("{\"head\":{\"condition\":[{\"name\":\"%s\",\"value\":1}],"
                + "\"result\":[{\"name\":\"%s\"}]},\"entry\":[]}", conditionName, resultName);
        return row(type, "name", name, "description", description, "datagradeparam", param);
    }

    @Test
    void saveOperationsRefuseXssTextInFieldsAndGradeNames() {
        // Rows 0 to 3 each yield one message, so the description a < b on row 2 and the null
        // description on row 3 raise nothing; row 4, with = signs in name and description, passes.
        assertEquals(List.of("0: “名称”字段存在非法XSS攻击文本，请修改。", "1: “描述”字段存在非法XSS攻击文本，请修改。",
                        "2: 条件名称字段存在非法XSS攻击文本“x' onclick='go()”请修改。",
                        "3: 结果名称字段存在非法XSS攻击文本“<img src=x>”请修改。"),
                messages(new HRDataGradeValidator(), "confirmchangenoaudit", option(),
                        grade("<script>alert(1)</script>", "", "高", "一级"),
                        grade("等级", "JavaScript :alert(1)", "高", "一级"),
                        grade("等级", "a < b", "x' onclick='go()", "一级"),
                        grade("等级", null, "高", "<img src=x>"),
                        grade("等级 one=1", "phone = 1", "高", "一级")));
    }

    @Test
    void deleteIsRefusedWhileCurrentFormulaUsesTheGrade() {
        DynamicObjectType forms = register(new DynamicObjectType("bos_formmeta", "表单", "number", "inheritpath"));
        // Only hbp_salaryformula lists hbp_formulatpl in its inherit path, and the current
        // hbp_other row that lists G3 does not block its delete.
        stored(row(forms, "number", "hbp_salaryformula", "inheritpath", "hbp_formulatpl,hbp_basetpl"));
        stored(row(forms, "number", "hbp_other", "inheritpath", "hbp_basetpl"));
        DynamicObjectType formulas = register(new DynamicObjectType("hbp_salaryformula", "薪酬公式",
                "id", "name", "dependentdatagrade", "iscurrentversion"));
        DynamicObjectType other = register(new DynamicObjectType("hbp_other", "其他",
                "id", "name", "dependentdatagrade", "iscurrentversion"));
        stored(row(formulas, "id", 1L, "name", "公式A", "dependentdatagrade", "G1,G2,", "iscurrentversion", true));
        stored(row(formulas, "id", 2L, "name", "公式A", "dependentdatagrade", "G2,", "iscurrentversion", true));
        stored(row(formulas, "id", 3L, "name", "公式B", "dependentdatagrade", "G2,G3,", "iscurrentversion", false));
        stored(row(other, "id", 4L, "name", "公式C", "dependentdatagrade", "G3,", "iscurrentversion", true));
        // G2 is listed by current rows 1 and 2, both named 公式A, and the name appears once; G3
        // passes because row 3 is not the current version and row 4 belongs to hbp_other.
        assertEquals(List.of("0: 该数据分级在“薪酬公式”中被公式“公式A”引用，无法删除。"), messages(new HRDataGradeValidator(),
                "delete", option(), row(type, "uniquecode", "G2"), row(type, "uniquecode", "G3")));
    }
}
