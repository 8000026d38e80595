/*
 * Runs one save of a his-model entity by hand and prints what the validator reports. main
 * registers the entity type and saves two stored versions of boid 100. It then wraps two submitted
 * temp versions in ExtendedDataEntity rows at positions 0 and 1. Next it gives HisSaveValidator
 * those rows, the "save" operation key and the entity name, and calls validate. Last, it prints
 * the message count and each message with its row index.
 */
package kd.hr.hbp.example;

import java.text.ParseException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.hismodel.validator.HisSaveValidator;

/**
 * Plays the platform's part for one "save": registers a his-model entity, stores its versions, hands two
 * submitted versions of one boid to HisSaveValidator and prints each message with its row index.
 */
public class HisSaveExample {

    /**
     * Field names of the example rows; version sets every one of them.
     */
    private static final DynamicObjectType TYPE = new DynamicObjectType("hbp_hisexample", "HIS示例",
            "id", "boid", "bsed", "bsled", "datastatus", "iscurrentversion");

    public static void main(String[] args) throws ParseException {
        EntityMetadataCache.register(TYPE);
        // Stored versions: id 100 is the current row and id 101 a history row, both with status
        // "1" and open from 2024-01-01 to 2999-12-31.
        BusinessDataServiceHelper.save(
                version(100L, "2024-01-01", "2999-12-31", "1", true),
                version(101L, "2024-01-01", "2999-12-31", "1", false));

        // Both submitted versions are temp ("-1"), and their ranges share 2025-06-01 through
        // 2025-06-30, so they overlap.
        DynamicObject[] submitted = {
                version(201L, "2025-01-01", "2025-06-30", "-1", false),
                version(202L, "2025-06-01", "2025-12-31", "-1", false)};
        ExtendedDataEntity[] rows = new ExtendedDataEntity[submitted.length];
        for (int i = 0; i < submitted.length; i++) {
            // Each row carries its position in submitted, here 0 and 1.
            rows[i] = new ExtendedDataEntity(submitted[i], i);
        }
        HisSaveValidator validator = new HisSaveValidator();
        validator.setDataEntities(rows);
        validator.setOperateKey("save");
        validator.setEntityKey(TYPE.getName());
        validator.validate();

        System.out.println(validator.getMessages().size() + " message(s) for " + rows.length + " submitted rows");
        for (AbstractValidator.Message message : validator.getMessages()) {
            System.out.println("row " + message.rowIndex() + ": " + message.text());
        }
    }

    /**
     * Every version belongs to boid 100; dates are parsed as yyyy-MM-dd, and unparseable text
     * throws ParseException out of main.
     */
    private static DynamicObject version(long id, String start, String end, String dataStatus, boolean current)
            throws ParseException {
        DynamicObject row = new DynamicObject(TYPE);
        row.set("id", id);
        row.set("boid", 100L);
        row.set("bsed", HRDateTimeUtils.parseDate(start));
        row.set("bsled", HRDateTimeUtils.parseDate(end));
        row.set("datastatus", dataStatus);
        row.set("iscurrentversion", current);
        return row;
    }
}
