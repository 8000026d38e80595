// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * The fields of an entity type, by name.
 */
public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public void add(String name, String displayName) {
        LocaleString display = new LocaleString(displayName);
        properties.put(name, new IDataEntityProperty() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public LocaleString getDisplayName() {
                return display;
            }
        });
    }

    public boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    public IDataEntityProperty get(String name) {
        return properties.get(name);
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return properties.values().iterator();
    }
}
