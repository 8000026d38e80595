package kd.hr.hbp.opplugin;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Plays the platform's part in the tests: registers entities, stores rows and runs a validator over submitted rows.
 */
public final class PlatformRun {

    /**
     * The his-model fields every entity from hisType carries.
     */
    private static final String[] HIS_FIELDS = {"id", "boid", "masterid", "bsed", "bsled", "datastatus",
            "iscurrentversion", "enable"};

    private PlatformRun() {
    }

    /**
     * A his-model entity with an empty table; extra fields beside the his-model ones.
     */
    public static DynamicObjectType hisType(String number, String... extraFields) {
        // The number serves as both name and caption, and the type is registered on every call.
        return register(new DynamicObjectType(number, number,
                Stream.concat(Stream.of(HIS_FIELDS), Stream.of(extraFields)).toArray(String[]::new)));
    }

    public static DynamicObjectType register(DynamicObjectType type) {
        EntityMetadataCache.register(type);
        return type;
    }

    /**
     * A row from field, value pairs.
     */
    public static DynamicObject row(DynamicObjectType type, Object... fieldValues) {
        DynamicObject row = new DynamicObject(type);
        // Arguments are read in field/value pairs. The field must be a String, and an odd count
        // throws on the last field.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * A version of a boid from start to end (yyyy-MM-dd), then more field, value pairs.
     */
    public static DynamicObject version(DynamicObjectType type, long id, long boId, String start, String end,
            String dataStatus, boolean current, Object... more) {
        // The extra pairs are set after the standard ones, so a repeated field in more wins.
        return row(type, ArrayUtils.addAll(new Object[]{"id", id, "boid", boId, "bsed", date(start),
                "bsled", date(end), "datastatus", dataStatus, "iscurrentversion", current}, more));
    }

    public static DynamicObject stored(DynamicObject row) {
        // Saved so that validator queries can see the row.
        BusinessDataServiceHelper.save(row);
        return row;
    }

    public static Date date(String text) {
        try {
            // Null text gives a null date. Unparseable text becomes an unchecked
            // IllegalArgumentException, so callers need not handle ParseException.
            return text == null ? null : HRDateTimeUtils.parseDate(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * An operation option from name, value pairs.
     */
    public static OperateOption option(String... nameValues) {
        OperateOption option = new OperateOption();
        // Names and values come in pairs; an odd count throws on the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            option.setVariableValue(nameValues[i], nameValues[i + 1]);
        }
        return option;
    }

    /**
     * Hands the rows to the validator for the operation, runs it and returns its messages.
     */
    public static List<AbstractValidator.Message> run(AbstractValidator validator, String operateKey,
            OperateOption option, DynamicObject... rows) {
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Each row's position is the row index its messages report.
            dataEntities[i] = new ExtendedDataEntity(rows[i], i);
        }
        validator.setDataEntities(dataEntities);
        validator.setOperateKey(operateKey);
        validator.setOption(option);
        // At least one row is required. The entity key comes from the first row.
        validator.setEntityKey(rows[0].getDataEntityType().getName());
        validator.validate();
        return validator.getMessages();
    }

    /**
     * Each message as "row: text".
     */
    public static List<String> messages(AbstractValidator validator, String operateKey, OperateOption option,
            DynamicObject... rows) {
        // Each message becomes "rowIndex: text", e.g. "0: ...", in validator order.
        return run(validator, operateKey, option, rows).stream()
                .map(message -> message.rowIndex() + ": " + message.text()).toList();
    }
}
