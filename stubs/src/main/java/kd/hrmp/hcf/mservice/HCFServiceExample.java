/*
 * Stands in for the platform's call of the service: creates HCFService as an IHCFService, saves a
 * candidate with a contact row and a bank card row, and prints the rows read back from the store.
 */
package kd.hrmp.hcf.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hcf.mservice.api.IHCFService;

public class HCFServiceExample {

    public static void main(String[] args) {
        IHCFService service = new HCFService();
        HashMap<String, DynamicObjectCollection> candidateInfo = new HashMap<>();
        candidateInfo.put("hcf_candidate", rows("hcf_candidate", "number", "C0001", "name", "Li Lei", "appfile", 9001L));
        candidateInfo.put("hcf_cancontactinfo", rows("hcf_cancontactinfo", "phone", "13800000000", "email", "lilei@example.com"));
        candidateInfo.put("hcf_canbankcard", rows("hcf_canbankcard", "bankdeposit", "Bank of Example", "cardnumber", "6222000011112222"));
        Long candidateId = service.geneCandidateInfo(candidateInfo);
        System.out.println("candidate id: " + candidateId);

        Map<String, String> entityFields = new HashMap<>();
        entityFields.put("hcf_cancontactinfo", "candidate,phone,email");
        entityFields.put("hcf_canbankcard", "candidate,bankdeposit,cardnumber");
        Map<String, DynamicObjectCollection> tables = service.getCandidate(candidateId, entityFields, null);
        entityFields.forEach((entity, fields) -> {
            for (DynamicObject row : tables.get(entity)) {
                StringBuilder line = new StringBuilder(entity + ": id=" + row.get("id"));
                for (String field : fields.split(",")) {
                    line.append(", ").append(field).append('=').append(row.get(field));
                }
                System.out.println(line);
            }
        });
    }

    private static DynamicObjectCollection rows(String entityNumber, Object... fieldValues) {
        DynamicObject row = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row);
        return rows;
    }
}
