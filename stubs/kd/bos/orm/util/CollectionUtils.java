// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
