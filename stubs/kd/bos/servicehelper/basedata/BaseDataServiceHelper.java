// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.servicehelper.basedata;

import kd.bos.entity.EntityMetadataCache;

public class BaseDataServiceHelper {

    /**
     * Base data under control carries a control strategy field.
     */
    public static boolean checkBaseDataCtrl(String number) {
        return EntityMetadataCache.getDataEntityType(number).getProperties().containsKey("ctrlstrategy");
    }
}
