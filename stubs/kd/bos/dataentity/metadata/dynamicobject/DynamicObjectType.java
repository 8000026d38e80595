// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * An entity type: its number, display name and fields. A field given only by name shows that name.
 */
public class DynamicObjectType implements IDataEntityType {

    private final String name;

    private final LocaleString displayName;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String displayName, String... fields) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        for (String field : fields) {
            properties.add(field, field);
        }
    }

    public DynamicObjectType addProperty(String name, String displayName) {
        properties.add(name, displayName);
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
