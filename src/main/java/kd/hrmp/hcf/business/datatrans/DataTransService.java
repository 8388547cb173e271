/*
 * Imports candidates and keeps their contact, credential and attachment rows current. Candidate
 * rows and the versioned contact and credential rows go through AttachedTabServiceHelper, so a
 * stored row is archived as a history version before the new values take its place. Attachments
 * are plain rows: they are deleted and rewritten as a whole set. Attachments are found through the
 * current candidates of an application file.
 */
package kd.hrmp.hcf.business.datatrans;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hcf.business.attachedtable.servicehelper.AttachedTabServiceHelper;
import kd.hrmp.hcf.business.attachedtable.util.AttachTableUtil;
import kd.hrmp.hcf.constants.Constants;

/**
 * 候选人数据的导入、更新与附件
 */
public class DataTransService {

    private static final DataTransService INSTANCE = new DataTransService();

    public static DataTransService getInstance() {
        return INSTANCE;
    }

    /**
     * Updates the current candidate with the same number and application file, or saves a new one.
     */
    public Map<String, Object> saveOrUpdateCandidates(Map<String, Object> candidateInfo) {
        // A missing number is refused before any lookup, because number together with appfile is
        // how an existing candidate is matched.
        if (CollectionUtils.isEmpty(candidateInfo) || candidateInfo.get("number") == null) {
            return ImmutableMap.of("success", false, "message",
                    ResManager.loadKDString("候选人编号为空。", "DataTransService_0", "hrmp-hcf-business"));
        }
        // The casts throw ClassCastException when number is not a String or appfile is not a Long.
        // An absent appfile reaches the filter as null.
        DynamicObject candidate = getCandidate((String) candidateInfo.get("number"), (Long) candidateInfo.get("appfile"));
        // With no current match the row is new and has id 0, so executeHisUpdate gives it a new id
        // and sets boid to that id.
        if (candidate == null) {
            candidate = new HRBaseServiceHelper(Constants.HCF_CANDIDATE).generateEmptyDynamicObject();
        }
        return saveCandidate(candidate, candidateInfo);
    }

    /**
     * Sets the field values on the candidate row and saves it as the current version.
     */
    public Map<String, Object> saveCandidate(DynamicObject candidate, Map<String, Object> fields) {
        // Only the map's keys are written, so fields the map leaves out keep what the matched row
        // already held.
        fields.forEach(candidate::set);
        // executeHisUpdate assigns the id when it is zero, so the id read next exists only after
        // this call.
        AttachedTabServiceHelper.executeHisUpdate(new DynamicObject[] {candidate});
        return ImmutableMap.of("success", true, "candidateId", candidate.getLong("id"));
    }

    /**
     * Both number and appfile must match, and only among current effective versions.
     */
    public DynamicObject getCandidate(String number, Long relationId) {
        return new HRBaseServiceHelper(Constants.HCF_CANDIDATE).loadDynamicObject(AttachTableUtil.getCurrentFilters(
                new QFilter("number", QCP.equals, number), new QFilter("appfile", QCP.equals, relationId)));
    }

    public void updateCancontactInfo(Long candid, String phone, String email) {
        // Both fields are overwritten together, so a null argument clears that field.
        DynamicObject contactInfo = getCurrentOrNew(Constants.HCF_CANCONTACTINFO, candid);
        contactInfo.set("phone", phone);
        contactInfo.set("email", email);
        // updateAttachedTab rejects a row whose candidate is 0. A candid of 0 therefore throws
        // KDBizException here.
        AttachedTabServiceHelper.updateAttachedTab(new DynamicObject[] {contactInfo});
    }

    public void updateCancreInfo(Long candid, Long crenties, String crennum) {
        // The row is keyed by candidate plus credential type, so each type keeps its own row and
        // versions. For example, saving type 1 twice versions one row, while type 2 adds a second
        // row.
        DynamicObject cre = getCurrentOrNew(Constants.HCF_CANCRE, candid,
                new QFilter("credentialstype", QCP.equals, crenties));
        cre.set("credentialstype", crenties);
        cre.set("number", crennum);
        AttachedTabServiceHelper.updateAttachedTab(new DynamicObject[] {cre});
    }

    /**
     * The candidate's attachment rows become one row a map of field values.
     */
    public void updateAttachmentToHcf(Long candidateId, List<Map<String, Object>> attachmentMsg) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(Constants.HCF_CANATTACHMENT);
        // Every stored attachment of the candidate is deleted first, so the list given becomes the
        // full set. An empty list leaves the candidate with none.
        helper.deleteByFilter(new QFilter[] {new QFilter(Constants.FIELD_CANDIDATEID, QCP.equals, candidateId)});
        DynamicObjectCollection attachments = new DynamicObjectCollection();
        for (Map<String, Object> msg : attachmentMsg) {
            DynamicObject attachment = helper.generateEmptyDynamicObject();
            // Each map key is set as a field of the new row. The id stays zero unless the map
            // carries one.
            msg.forEach(attachment::set);
            attachments.add(attachment);
        }
        // updateTable stamps the candidate on every row and gives ids to rows with id 0 before
        // saving each row.
        AttachTableUtil.updateTable(candidateId, attachments);
    }

    public List<Map<String, Object>> getHcfAttachs(Long appFileId) {
        List<Map<String, Object>> maps = new ArrayList<>();
        // The locale is null here. The empty exclude string splits into one empty name, which
        // matches no field, so every business field is kept. The version fields were already
        // dropped by getAllBusinessFiledFromEntity.
        AttachTableUtil.objs2List(null, maps, getAttachs(appFileId),
                AttachTableUtil.getAllBusinessFiledFromEntity(Constants.HCF_CANATTACHMENT), "");
        return maps;
    }

    public DynamicObject[] getCandidateAttachs(Long appFileId, String attachGroup) {
        // attachgroup narrows the rows in addition to the candidate filter that getAttachs adds.
        return getAttachs(appFileId, new QFilter("attachgroup", QCP.equals, attachGroup));
    }

    /**
     * The attachment rows of the current candidates of the application file.
     */
    private DynamicObject[] getAttachs(Long appFileId, QFilter... filters) {
        // Only the id field is read, and only for current candidates of the file.
        DynamicObject[] candidates = new HRBaseServiceHelper(Constants.HCF_CANDIDATE).query("id",
                AttachTableUtil.getCurrentFilters(new QFilter("appfile", QCP.equals, appFileId)));
        List<Long> candidateIds = Arrays.stream(candidates).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // Copying the varargs into a list lets the candidate filter be added without touching the
        // caller's array.
        List<QFilter> qFilters = Lists.newArrayList(filters);
        qFilters.add(new QFilter(Constants.FIELD_CANDIDATEID, QCP.in, candidateIds));
        return new HRBaseServiceHelper(Constants.HCF_CANATTACHMENT).loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
    }

    /**
     * The candidate's current row that matches the filters, or a new row of the candidate.
     */
    private DynamicObject getCurrentOrNew(String entityNumber, Long candid, QFilter... filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        // Copies the filters so the candidate filter can be appended without changing the caller's
        // array.
        List<QFilter> qFilters = Lists.newArrayList(filters);
        qFilters.add(new QFilter(Constants.FIELD_CANDIDATEID, QCP.equals, candid));
        // The match is taken among current effective versions that meet every filter, the
        // candidate filter included.
        DynamicObject row = helper.loadDynamicObject(AttachTableUtil.getCurrentFilters(qFilters.toArray(new QFilter[0])));
        if (row == null) {
            // A new row has only its candidate set. Its zero id lets executeHisUpdate assign the
            // id and a boid equal to it.
            row = helper.generateEmptyDynamicObject();
            row.set(Constants.FIELD_CANDIDATEID, candid);
        }
        return row;
    }
}
