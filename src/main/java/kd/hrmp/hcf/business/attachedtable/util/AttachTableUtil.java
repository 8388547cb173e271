package kd.hrmp.hcf.business.attachedtable.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hrmp.hcf.constants.Constants;

/**
 * 子表数据的查询、转换与保存
 */
public class AttachTableUtil {

    private static final Set<String> VERSION_FIELDS = Sets.newHashSet("boid", "iscurrentversion", "datastatus");

    /**
     * The given filters and those of the current effective version.
     */
    public static QFilter[] getCurrentFilters(QFilter... filters) {
        List<QFilter> qFilters = Lists.newArrayList(filters);
        qFilters.add(new QFilter("datastatus", QCP.equals, EnumHisDataVersionStatus.EFFECTING.getStatus()));
        qFilters.add(new QFilter("iscurrentversion", QCP.equals, true));
        return qFilters.toArray(new QFilter[0]);
    }

    /**
     * The candidate's rows; of a versioned entity only the current effective ones.
     */
    public static DynamicObject[] getObjs(String entityNumber, Long candidateId) {
        QFilter[] filters = {new QFilter(Constants.FIELD_CANDIDATEID, QCP.equals, candidateId)};
        if (EntityMetadataCache.getDataEntityType(entityNumber).getProperties().containsKey("iscurrentversion")) {
            filters = getCurrentFilters(filters);
        }
        return new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(filters);
    }

    /**
     * The entity's fields by name, less the version fields.
     */
    public static Map<String, IDataEntityProperty> getAllBusinessFiledFromEntity(String entityNumber) {
        Map<String, IDataEntityProperty> fields =
                new LinkedHashMap<>(EntityMetadataCache.getDataEntityType(entityNumber).getProperties());
        fields.keySet().removeAll(VERSION_FIELDS);
        return fields;
    }

    /**
     * Adds one map a row, field name to value, leaving out the comma-separated excludeFields. A
     * multi-language value is given as its text in localeId.
     */
    public static void objs2List(String localeId, List<Map<String, Object>> maps, DynamicObject[] objs,
            Map<String, IDataEntityProperty> allFields, String excludeFields) {
        Set<String> excludes = Sets.newHashSet(excludeFields.split(","));
        for (DynamicObject obj : objs) {
            Map<String, Object> map = new HashMap<>(allFields.size());
            for (String field : allFields.keySet()) {
                if (!excludes.contains(field)) {
                    Object value = obj.get(field);
                    map.put(field, value instanceof LocaleString ? ((LocaleString) value).get(localeId) : value);
                }
            }
            maps.add(map);
        }
    }

    /**
     * Saves rows of a plain entity for the candidate: a row with an id replaces the stored one.
     */
    public static void updateTable(Long candidateId, DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            String entityNumber = row.getDataEntityType().getName();
            row.set(Constants.FIELD_CANDIDATEID, candidateId);
            if (row.getLong("id") == 0L) {
                row.set("id", ORM.create().genLongId(entityNumber));
            }
            new HRBaseServiceHelper(entityNumber).saveOne(row);
        }
    }
}
