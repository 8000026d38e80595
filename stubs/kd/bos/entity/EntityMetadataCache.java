// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The registered entity types by number. Registering a number again gives it a new type with an empty table.
 */
public class EntityMetadataCache {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static void register(DynamicObjectType type) {
        TYPES.put(type.getName(), type);
    }

    public static DynamicObjectType getDataEntityType(String number) {
        return TYPES.get(number);
    }
}
