// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * One in-memory table of rows per registered entity type; an unregistered number has no rows. The select list is not applied: whole rows come back.
 */
public class BusinessDataServiceHelper {

    private static final Map<DynamicObjectType, DynamicObjectCollection> TABLES = new HashMap<>();

    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            TABLES.computeIfAbsent(row.getDataEntityType(), type -> new DynamicObjectCollection()).add(row);
        }
    }

    static DynamicObjectCollection find(String number, QFilter[] filters) {
        DynamicObjectCollection found = new DynamicObjectCollection();
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(number);
        for (DynamicObject row : TABLES.getOrDefault(type, new DynamicObjectCollection())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                found.add(row);
            }
        }
        return found;
    }

    public static DynamicObject newDynamicObject(String number) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(number));
    }

    public static DynamicObject[] load(String number, String select, QFilter[] filters) {
        return find(number, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String number, String select) {
        return QueryServiceHelper.queryOne(number, select, new QFilter[]{new QFilter("id", "=", pk)});
    }
}
