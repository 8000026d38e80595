// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Entry rows, or the rows of a query.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
