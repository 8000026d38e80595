/*
 * Binds one entity name to the platform's data services, so callers pass only fields and filters
 * or a key. query and queryOne load business objects through BusinessDataServiceHelper. The
 * queryOriginal methods and queryDataSet read plain query rows through QueryServiceHelper, and
 * queryOriginalOne looks a row up by id = pk.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 一个实体的数据服务；按主键即 id = pk，无数据时返回null
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, select, filters);
    }

    public DynamicObject queryOne(String select, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, select);
    }

    /**
     * Same rows as queryOriginalCollection, in the same order, as an array.
     */
    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return queryOriginalCollection(select, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, select, filters);
    }

    /**
     * Looks up by an id filter rather than loadSingle, so it returns a plain query row with only
     * the selected fields.
     */
    public DynamicObject queryOriginalOne(String select, Object pk) {
        return QueryServiceHelper.queryOne(entityName, select, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, select, filters, null);
    }
}
