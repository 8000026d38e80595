/*
 * Lists one HRBaseServiceHelper per form whose metadata inheritance path contains hbp_formulatpl,
 * found by querying form numbers in bos_formmeta.
 */
package kd.hr.hbp.business.service.formula.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 公式
 */
public class FormulaUtils {

    /**
     * 继承公式模板（hbp_formulatpl）的每个表单一个实体服务
     */
    public static List<HRBaseServiceHelper> getFormulaTplAllChildMetaServiceHelper() {
        // The like pattern matches anywhere in the path, so inheritance at any depth is included.
        QFilter inheritFilter = new QFilter("inheritpath", "like", "%hbp_formulatpl%");
        return QueryServiceHelper.query("bos_formmeta", "number", new QFilter[]{inheritFilter}).stream()
                .map(form -> new HRBaseServiceHelper(form.getString("number"))).collect(Collectors.toList());
    }
}
