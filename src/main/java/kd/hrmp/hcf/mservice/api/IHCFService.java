/*
 * Declares the candidate file service. It saves and reads candidates, their history-versioned
 * attached tables and their plain ones, deletes rows by boid, id or candidate, and handles
 * attachments. Save and delete calls that take maps report through a result map whose success and
 * message keys the tests read. saveCandidate and saveCandidates return ids instead. HCFServiceTest
 * drives these calls through HCFService.
 */
package kd.hrmp.hcf.mservice.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 候选人档案微服务
 */
public interface IHCFService {

    /**
     * Takes field name to value for one candidate. The tests expect number and appfile to pick the
     * current candidate to update, with a new one made otherwise.
     */
    Map<String, Object> saveOrUpdateCandidate(Map<String, Object> candidateInfo);

    Map<String, Object> saveOrUpdateCandidates(List<Map<String, DynamicObjectCollection>> candidateInfo);

    DynamicObject getCandidateByNumberAppFileId(String number, Long relationId);

    DynamicObject[] getCandidateByCandidateIds(List<Long> ids);

    boolean isExistCandidateByAppFileId(Long appFileId);

    /**
     * entityFields maps an entity number to the fields to read. A non-null vid is the id of a
     * stored version, read in place of the current one, as getCandidateReadsCurrentOrGivenVersion
     * shows.
     */
    Map<String, DynamicObjectCollection> getCandidate(Long candidateId, Map<String, String> entityFields, Long vid);

    Map<Long, Map<String, DynamicObjectCollection>> getCandidateBatch(List<Long> candidateIds,
        Map<String, String> entityFields);

    /**
     * The His saves keep history versions. The tests show that the variant without WithoutDelete
     * also removes the candidate's current rows that were not sent, taking every version of those
     * rows with them.
     */
    Map<String, Object> saveHisMultiRowEntity(Map<Long, DynamicObjectCollection> entities, String entityNumber);

    Map<String, Object> saveHisMultiRowEntityWithoutDelete(Map<Long, DynamicObjectCollection> entities,
        String entityNumber);

    DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber);

    DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber, QFilter[] filters);

    Map<String, Object> saveHisSingleRowEntity(Map<Long, DynamicObject> hisSingle, String entityNumber);

    DynamicObject getSingleRowEntity(Long candidateId, String entityNumber);

    /**
     * The same pair of saves for entities kept without versions. The tests expect a row of another
     * entity than entityNumber to be refused whole.
     */
    Map<String, Object> saveMultiRowEntity(Map<Long, DynamicObjectCollection> entities, String entityNumber);

    Map<String, Object> saveMultiRowEntityWithoutDelete(Map<Long, DynamicObjectCollection> entities,
        String entityNumber);

    /**
     * The tests pass the boid of a versioned row, which removes all of its versions, or the id of
     * a plain row.
     */
    Map<String, Object> deleteById(Long boId, String entityName);

    Map<Long, Map<String, Object>> deleteByIds(Set<Long> boIds, String entityName);

    DynamicObject getById(Long id, String entityName);

    Map<String, Object> deleteByIdNoHis(Long boId, String entityName);

    Long saveCandidate(DynamicObject candidate);

    List<Long> saveCandidates(Set<DynamicObject> candidates);

    /**
     * The map goes from entity number to rows, and the hcf_candidate entry gives the candidate.
     * The tests expect KDBizException when a row's entity differs from its key.
     */
    Long geneCandidateInfo(HashMap<String, DynamicObjectCollection> candidateInfo);

    void saveCandidateInfo(Map<String, DynamicObjectCollection> candidateInfo, Long candidateId);

    List<Map<String, Object>> getEntity(Long candidateId, String entity, String localeId);

    void deleteRowEntity(String entityName, List<Long> candidateIds);

    DynamicObject[] queryHcfAttachedData(String hcfEntityName, String hcfProperties, QFilter[] qFilters);

    List<Map<String, Object>> getHcfAttachs(Long appFileId);

    Map<String, Object> saveBizCandidate(Map<String, Object> map);

    DynamicObject[] getCandidateAttachs(Long appFileId, String attachGroup);

    void updateCancontactInfo(Long candid, String phone, String email);

    void updateCancreInfo(Long candid, Long crenties, String crennum);

    void updateAttachmentToHcf(Long candidateId, List<Map<String, Object>> attachmentMsg);

    DynamicObject getCurrentCanBaseInfoByCandidateId(Long candidateId);

    void uploadAttachment(Long hisEntryId, DynamicObject dynamicObject);
}
