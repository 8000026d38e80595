// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Queries over the tables of BusinessDataServiceHelper; the select list and order are not applied.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String number, String select, QFilter[] filters) {
        return BusinessDataServiceHelper.find(number, filters);
    }

    public static DynamicObject queryOne(String number, String select, QFilter[] filters) {
        DynamicObjectCollection rows = query(number, select, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String number, String select, QFilter[] filters, String orderBy) {
        return new DataSet(query(number, select, filters));
    }
}
