// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A query result read row by row.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    @Override
    public void close() {
        // nothing is held open in memory
    }
}
