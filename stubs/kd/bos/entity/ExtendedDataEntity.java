// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One row handed to a validator, with its index in the operation's rows.
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    private final int dataEntityIndex;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public Object getBillPkId() {
        return dataEntity.get("id");
    }
}
