/*
 * Guards the attached-table save calls against empty input. An empty entity map or a blank entity
 * number makes validate write success false and a message into the caller's result map and return
 * true, so the caller can stop and hand that map back.
 */
package kd.hrmp.hcf.business.attachedtable.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;

/**
 * 校验子表保存的入参
 */
public class HCFServiceValidate {

    /**
     * Returns true when the input can't be saved, after putting the failure into resultMap.
     */
    public static boolean validate(Map<Long, DynamicObjectCollection> entities, String entityNumber,
            Map<String, Object> resultMap) {
        // The map is checked before the number, and either one missing is enough. A true result
        // means the input was refused and resultMap now holds the failure. A false result leaves
        // resultMap untouched.
        if (CollectionUtils.isEmpty(entities) || StringUtils.isEmpty(entityNumber)) {
            resultMap.put("success", false);
            resultMap.put("message", ResManager.loadKDString("参数不能为空。", "HCFServiceValidate_0",
                    "hrmp-hcf-business"));
            return true;
        }
        return false;
    }
}
