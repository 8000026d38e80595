// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a row's field: =, in (a collection), like (% for any text), &lt;= and &gt;=. and / or join
 * further conditions from left to right. Booleans compare as "1" / "0", numbers by value, dates by time; an empty
 * field matches nothing.
 */
public class QFilter {

    private Predicate<DynamicObject> condition;

    public QFilter(String field, String op, Object value) {
        this.condition = row -> matches(row.get(field), op, value);
    }

    public QFilter and(QFilter other) {
        condition = condition.and(other::test);
        return this;
    }

    public QFilter or(QFilter other) {
        condition = condition.or(other::test);
        return this;
    }

    public boolean test(DynamicObject row) {
        return condition.test(row);
    }

    private static boolean matches(Object fieldValue, String op, Object value) {
        if (fieldValue == null || value == null) {
            return false;
        }
        switch (op) {
            case "=":
                return compare(fieldValue, value) == 0;
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> item != null && compare(fieldValue, item) == 0);
            case "like":
                String regex = Pattern.quote(value.toString()).replace("%", "\\E.*\\Q");
                return fieldValue.toString().matches(regex);
            case "<=":
                return compare(fieldValue, value) <= 0;
            case ">=":
                return compare(fieldValue, value) >= 0;
            default:
                throw new IllegalArgumentException("unknown operator: " + op);
        }
    }

    private static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }
}
