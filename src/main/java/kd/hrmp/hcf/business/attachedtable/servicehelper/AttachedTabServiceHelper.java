package kd.hrmp.hcf.business.attachedtable.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hrmp.hcf.constants.Constants;

/**
 * 保存与删除带历史版本的子表数据
 */
public class AttachedTabServiceHelper {

    /**
     * Saves rows of versioned entities after checking that each row carries its candidate. A row
     * without one throws before anything is saved.
     */
    public static void updateAttachedTab(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getLong(Constants.FIELD_CANDIDATEID) == 0L) {
                throw new KDBizException(ResManager.loadKDString("候选人不能为空。", "AttachedTabServiceHelper_0",
                        "hrmp-hcf-business"));
            }
        }
        executeHisUpdate(rows);
    }

    /**
     * Saves each row as the current effective version. A new row is inserted with boid = its id. A
     * stored row is first kept as a history version under a new id, then overwritten, so the current
     * row keeps its id.
     */
    public static void executeHisUpdate(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            String entityNumber = row.getDataEntityType().getName();
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
            if (row.getLong("id") == 0L) {
                row.set("id", ORM.create().genLongId(entityNumber));
            }
            DynamicObject stored = helper.queryOne(row.getLong("id"));
            if (stored != null) {
                stored.set("id", ORM.create().genLongId(entityNumber));
                stored.set("iscurrentversion", false);
                helper.saveOne(stored);
            }
            row.set("boid", stored == null ? row.getLong("id") : stored.getLong("boid"));
            row.set("iscurrentversion", true);
            row.set("datastatus", EnumHisDataVersionStatus.EFFECTING.getStatus());
            helper.saveOne(row);
        }
    }

    /**
     * Deletes every version of the entity's rows with these boids.
     */
    public static void deleteDys(List<Long> boids, String entityNumber) {
        new HRBaseServiceHelper(entityNumber).deleteByFilter(new QFilter[] {new QFilter("boid", QCP.in, boids)});
    }
}
