/* Plain stand-in for the platform's privacy filter of logged rows. */
package kd.hr.hbp.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class LogPrivacyUtil {

    /** The row's entity and field values as one text, the listed fields left out. */
    public static String filterPrivacyPropForDynamicObj(DynamicObject row, List<String> privacyFields) {
        StringBuilder text = new StringBuilder(row.getDataEntityType().getName());
        for (String field : row.getDataEntityType().getProperties().keySet()) {
            if (!privacyFields.contains(field)) {
                text.append(' ').append(field).append('=').append(row.get(field));
            }
        }
        return text.toString();
    }
}
