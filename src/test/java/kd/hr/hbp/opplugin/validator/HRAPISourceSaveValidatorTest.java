/*
 * Tests the save check of HRAPISourceSaveValidator. Each test builds API source rows in memory and
 * compares the fatal messages, written as row index and text. The api helper sets number and type,
 * adds one input and one output entry row for each comma-separated key, then sets any further
 * field pairs. fatalMessages drops non-fatal messages, so warnings never affect the assertions.
 */
package kd.hr.hbp.opplugin.validator;

import static kd.hr.hbp.opplugin.PlatformRun.option;
import static kd.hr.hbp.opplugin.PlatformRun.register;
import static kd.hr.hbp.opplugin.PlatformRun.row;
import static kd.hr.hbp.opplugin.PlatformRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.validate.AbstractValidator.Message;

import org.junit.jupiter.api.Test;

class HRAPISourceSaveValidatorTest {

    private final DynamicObjectType type = register(new DynamicObjectType("hbp_apisource", "API来源",
            "number", "type", "param", "inputparam", "outputparam", "inputentryentity", "outputentryentity"));

    private final DynamicObjectType entry = new DynamicObjectType("hbp_apisource_entry", "参数",
            "inputfieldkey", "outputfieldkey");

    private DynamicObject api(String number, String apiType, String inputKeys, String outputKeys, Object... more) {
        DynamicObject api = row(type, "number", number, "type", apiType);
        // split with limit -1 keeps empty pieces, so an empty key list still adds one entry row
        // with an empty key, and "a,b," would add three rows.
        for (String key : inputKeys.split(",", -1)) {
            api.getDynamicObjectCollection("inputentryentity").add(row(entry, "inputfieldkey", key));
        }
        for (String key : outputKeys.split(",", -1)) {
            api.getDynamicObjectCollection("outputentryentity").add(row(entry, "outputfieldkey", key));
        }
        // more holds field name and value pairs; an odd count fails with
        // ArrayIndexOutOfBoundsException on more[i + 1].
        for (int i = 0; i < more.length; i += 2) {
            api.set((String) more[i], more[i + 1]);
        }
        return api;
    }

    private List<String> fatalMessages(DynamicObject... apis) {
        List<Message> messages = run(new HRAPISourceSaveValidator(), "save", option(), apis);
        return messages.stream().filter(Message::fatal).map(message -> message.rowIndex() + ": " + message.text())
                .toList();
    }

    @Test
    void saveAcceptsCleanApiSources() {
        assertEquals(List.of(), fatalMessages(api("hr_person_query", "1", "a", "b", "param", "name,number")));
        assertEquals(List.of(), fatalMessages(api("custom_api", "2", "a,b", "a,b",
                "inputparam", "{\"a\":1}", "outputparam", "{\"b\":1}")));
    }

    @Test
    void saveRefusesChineseNumberAndSystemApiWithoutParam() {
        // The Chinese characters in the number give the first message; type 1 with no param field
        // set gives the second.
        assertEquals(List.of("0: 请输入英文、数字或特殊字符。", "0: 请至少选择一个实体字段作为API参数。"),
                fatalMessages(api("api查询", "1", "", "")));
    }

    @Test
    void saveRefusesCustomApiWithoutStructuresOrWithRepeatedKeysAndChecksEveryRecord() {
        // Row 0 is type 2 with inputparam but no outputparam, a repeats among its inputs and c
        // twice among its outputs, giving three messages in that order; row 1 is then checked as
        // well.
        assertEquals(List.of("0: 当API类型为自定义API时，请求参数的参数结构和返回参数的参数结构不能为空。",
                        "0: 当API类型为自定义API时，请求参数不可重复。", "0: 当API类型为自定义API时，返回参数不可重复。",
                        "1: 请至少选择一个实体字段作为API参数。"),
                fatalMessages(api("custom_api", "2", "a,b,a", "c,c", "inputparam", "{\"a\":1}"),
                        api("second_api", "1", "", "")));
    }
}
