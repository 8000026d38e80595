// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject row;

    Row(DynamicObject row) {
        this.row = row;
    }

    public Long getLong(String name) {
        return row.get(name) == null ? null : row.getLong(name);
    }

    public String getString(String name) {
        return row.getString(name);
    }
}
