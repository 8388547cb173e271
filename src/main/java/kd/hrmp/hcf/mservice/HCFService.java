/*
 * Saves, reads and deletes candidate records and the sub-entity rows attached to them. Entities in
 * NON_HIS_TABLE are kept as plain rows: they are read and deleted by id without version filters.
 * Other entities are versioned: reads keep only the current effective version, and writes and
 * deletes go through AttachedTabServiceHelper, which deletes by boid. Write bodies that must be
 * atomic run inside addTX, which joins the required transaction and rolls it back only when the
 * body throws. Many methods report the outcome in a map with success and message keys, so
 * returning a failure map does not by itself roll anything back.
 */
package kd.hrmp.hcf.mservice;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.hrmp.hcf.business.attachedtable.servicehelper.AttachedTabServiceHelper;
import kd.hrmp.hcf.business.attachedtable.util.AttachTableUtil;
import kd.hrmp.hcf.business.attachedtable.validate.HCFServiceValidate;
import kd.hrmp.hcf.business.common.service.ICandidateService;
import kd.hrmp.hcf.business.common.service.impl.CandidateService;
import kd.hrmp.hcf.business.datatrans.AttachmentHelper;
import kd.hrmp.hcf.business.datatrans.DataTransService;
import kd.hrmp.hcf.constants.Constants;
import kd.hrmp.hcf.mservice.api.IHCFService;

public class HCFService implements IHCFService {

    private static final Log LOGGER = LogFactory.getLog(HCFService.class);
    /**
     * One CandidateService per HCFService instance; the candidate lookups, the existence check,
     * saveBizCandidate and the base-info query all delegate to it.
     */
    private ICandidateService candidateService = new CandidateService();

    /**
     * Entity names handled without history versions. saveOrUpdateCandidates skips them, deletes
     * remove them directly by id, saveCandidateInfo routes them to
     * saveMultiRowEntityWithoutDelete, and getAttachedTabFilters adds no datastatus or
     * iscurrentversion filter for them.
     */
    private static final Set<String> NON_HIS_TABLE = Collections.unmodifiableSet(Sets.newHashSet(Constants.HCF_CANBANKCARD,
            Constants.HCF_CANOCPQUAL, Constants.HCF_EDUCERTIFICATE, Constants.HCF_RSMPATINV));

    @Override
    public Map<String,Object> saveOrUpdateCandidate(Map<String, Object> candidateInfo) {
        return DataTransService.getInstance().saveOrUpdateCandidates(candidateInfo);
    }

    @Override
    public Map<String, Object> saveOrUpdateCandidates(List<Map<String, DynamicObjectCollection>> candidateInfo) {
        // A null or empty list returns a failure map with a fixed English message instead of
        // throwing.
        if (candidateInfo == null || candidateInfo.size() == 0){
            return returnMap(false, "input params is empty");
        }
        for (Map<String, DynamicObjectCollection> subTable: candidateInfo) {
            for (Map.Entry <String,DynamicObjectCollection> entry: subTable.entrySet()) {
                String key = entry.getKey();
                // Tables in NON_HIS_TABLE are skipped here, so this method saves only the
                // versioned sub-tables; any other key is passed to updateAttachedTab as one array.
                if (NON_HIS_TABLE.contains(key)) {
                    continue;
                }
                DynamicObjectCollection dynamicObjects = entry.getValue();
                DynamicObject[] dys = dynamicObjects.toArray(new DynamicObject[0]);
                AttachedTabServiceHelper.updateAttachedTab(dys);
            }
        }
        // Success is reported once the loops finish; an exception thrown by updateAttachedTab
        // propagates to the caller, and no failure map is returned for it.
        return returnMap(true, ResManager.loadKDString("操作成功！", "HCFService_0",
                "hrmp-hcf-mservice"));
    }

    /**
     * 根据编号和档案id查询候选人
     */
    @Override
    public DynamicObject getCandidateByNumberAppFileId(String number, Long relationId) {
        return DataTransService.getInstance().getCandidate(number, relationId);
    }

    /**
     * 根据候选人ids，查询候选人
     */
    @Override
    public DynamicObject[] getCandidateByCandidateIds(List<Long> ids) {
        return candidateService.getCandidate(ids);
    }

    @Override public boolean isExistCandidateByAppFileId(Long appFileId) {
        return candidateService.isExistCandidateByAppFileId(appFileId);
    }

    @Override
    public Map<String, DynamicObjectCollection> getCandidate(Long candidateId, final Map<String, String> entityFields, Long vid) {
        // A null or zero candidate id, or a null field map, is rejected with an exception before
        // any query is made; an empty field map gives an empty result.
        if (candidateId == null || candidateId.equals(0L) || entityFields == null) {
            throw new KDBizException(ResManager.loadKDString("数据无效", "HCFService_1",
                    "hrmp-hcf-mservice"));
        }

        // Keys of entityFields are entity names and values are the field lists to select, so the
        // result holds one collection per requested entity, keyed the same way.
        Map<String, DynamicObjectCollection> result = Maps.newHashMapWithExpectedSize(entityFields.size());
        for (Map.Entry<String, String> entry : entityFields.entrySet()) {
            String entityName = entry.getKey();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
            try {
                QFilter[] filters = {new QFilter(Constants.FIELD_CANDIDATEID, QCP.equals, candidateId)};
                // With vid null or 0, versioned entities return only the current effective rows; a
                // non-zero vid selects the single row whose id equals vid instead.
                QFilter[] qFilters = getAttachedTabFilters(entityName, filters, vid);
                DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(entry.getValue(), qFilters);
                DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
                Collections.addAll(dynamicObjectCollection, dynamicObjects);
                result.put(entityName, dynamicObjectCollection);
            } catch (Exception e) {
                LOGGER.error("getCandidate error", e);
                throw new KDBizException(ResManager.loadKDString("查询失败", "HCFService_2",
                        "hrmp-hcf-mservice"));
            }
        }
        return result;
    }

    @Override
    public Map<Long, Map<String, DynamicObjectCollection>> getCandidateBatch(final List<Long> candidateIds,
        Map<String, String> entityFields) {
        // An empty id list or an empty field map is rejected; unlike getCandidate, no vid is
        // taken, so versioned entities always return their current effective rows.
        if (CollectionUtils.isEmpty(candidateIds) || CollectionUtils.isEmpty(entityFields)) {
            throw new KDBizException(ResManager.loadKDString("数据无效", "HCFService_1",
                "hrmp-hcf-mservice"));
        }
        Map<Long, Map<String, DynamicObjectCollection>> resultMapOfCandidateId = new HashMap<>(candidateIds.size());
        try {
            for (Map.Entry<String, String> entity : entityFields.entrySet()) {
                String entityName = entity.getKey();
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
                QFilter[] filters = {new QFilter(Constants.FIELD_CANDIDATEID, QCP.in, candidateIds)};
                QFilter[] qFilters = getAttachedTabFilters(entityName, filters, null);
                String fields = entity.getValue();
                DynamicObject[] dynamicObjects;
                // An empty field string loads whole objects; otherwise only the listed fields are
                // selected.
                if (StringUtils.isEmpty(fields)) {
                    dynamicObjects = helper.loadDynamicObjectArray(qFilters);
                } else {
                    // The candidate-id field must be among the selected fields, because the
                    // grouping below reads it from each row. The word-boundary match appends it
                    // only when it is not already listed as a whole word, so a list naming it once
                    // is left unchanged.
                    if (!fields.matches("(.*)\\b" + Constants.FIELD_CANDIDATEID + "\\b(.*)")) {
                        fields = fields + ',' + Constants.FIELD_CANDIDATEID;
                    }
                    dynamicObjects = helper.query(fields, qFilters);
                }
                // Rows are grouped by their candidate id, so one query per entity serves every
                // requested candidate.
                Map<Long, List<DynamicObject>> dyMapOfCandidateId =
                    Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dy -> dy.getLong(Constants.FIELD_CANDIDATEID)));
                if (CollectionUtils.isEmpty(dyMapOfCandidateId)) {
                    continue;
                }
                // Candidates with no rows in this entity get no entry for it, and a candidate with
                // no rows in any entity is absent from the outer map; callers must expect missing
                // keys rather than empty collections.
                for (Long id : candidateIds) {
                    DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
                    if (dyMapOfCandidateId.get(id) == null) {
                        continue;
                    }
                    dynamicObjectCollection.addAll(dyMapOfCandidateId.get(id));
                    // The inner map for a candidate is created the first time any entity yields
                    // rows for it, and later entities add their collections to the same map.
                    Map<String, DynamicObjectCollection> result = resultMapOfCandidateId.get(id);
                    if (CollectionUtils.isEmpty(result)) {
                        result = new HashMap<>(16);
                        resultMapOfCandidateId.put(id, result);
                    }
                    result.put(entity.getKey(), dynamicObjectCollection);
                }
            }
            return resultMapOfCandidateId;
        } catch (Exception e) {
            LOGGER.error("getCandidate error", e);
            throw new KDBizException(ResManager.loadKDString("查询失败", "HCFService_2", "hrmp-hcf-mservice"));
        }

    }

    /**
     * 保存历史多行实体，并删除未传入的当前版本数据
     */
    @Override
    public Map<String, Object> saveHisMultiRowEntity(final Map<Long, DynamicObjectCollection> entities,
        final String entityNumber) {
        // Runs as one transaction. Validation failures and wrong entity names are returned as
        // maps, which commit nothing because no write has happened yet; a thrown exception rolls
        // back.
        return addTX(() -> {
            LOGGER.info(MessageFormat.format("HCFService.saveHisMultiRowEntity====" + "{0}=", entityNumber));
            logCanInfo(entities, "=entities:{0}");
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
            // When HCFServiceValidate.validate returns true it has already filled resultMap with
            // the failure, which is returned without saving.
            if (HCFServiceValidate.validate(entities, entityNumber, resultMap)) {
                return resultMap;
            } else {
                LOGGER.info(MessageFormat.format("HCFService.saveHisMultiRowEntity====saveHisMultiRowEntity==start{0}", entityNumber));
                List<DynamicObject> dynamicObjectList = new ArrayList<>();
                for (Map.Entry<Long, DynamicObjectCollection> entry : entities.entrySet()) {
                    Long candidateId = entry.getKey();
                    // Every incoming row is collected into one flat list, which
                    // doSaveHisMultiRowEntity later matches against the database rows by id.
                    dynamicObjectList.addAll(entry.getValue());
                    DynamicObjectCollection dynamicObjects = entry.getValue();
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        // Each row is stamped with the candidate id of its map key before saving,
                        // so the key wins over any candidate value already on the row.
                        dynamicObject.set("candidate", candidateId);
                        // Every row must belong to the entity named by entityNumber; the first
                        // mismatch stops the whole call before anything is saved.
                        if (!StringUtils.equals(entityNumber, dynamicObject.getDataEntityType().getName())) {
                            resultMap.put("success", false);
                            resultMap.put("message", ResManager.loadKDString("参数中的页面标识不正确。", "HCFService_3",
                                    "hrmp-hcf-mservice"));
                            return resultMap;
                        }
                    }
                }
                doSaveHisMultiRowEntity(entities, entityNumber, resultMap, dynamicObjectList);
            }
            return resultMap;
        });
    }

    /**
     * Replaces the current effective rows of the given candidates: rows in the database whose id
     * matches no incoming row are deleted through their boid, and the incoming rows are then
     * saved. Errors are put into resultMap instead of being thrown, and the transaction is marked
     * for rollback so a delete already done is not kept.
     */
    private void doSaveHisMultiRowEntity(Map<Long, DynamicObjectCollection> entities, String entityNumber,
                                         Map<String, Object> resultMap, List<DynamicObject> dynamicObjectList) {
        try {
            // All candidates in the call are handled together: one query loads their current
            // effective rows, and the deletes and saves below cover every candidate at once.
            Set<Long> candidateIds = entities.keySet();
            HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
            QFilter[] filters = {new QFilter("candidate", QCP.in, candidateIds),
                    new QFilter("datastatus", QCP.equals, EnumHisDataVersionStatus.EFFECTING.getStatus()),
                    new QFilter("iscurrentversion", QCP.equals, true)};
            DynamicObject[] dynamicObjectsDb = currHelper.loadDynamicObjectArray(filters);
            List<DynamicObject> dynamicObjectsDBList = Lists.newArrayList(dynamicObjectsDb);
            // The scan runs from the end so that removing index j does not shift rows not yet
            // visited. Example: database ids [7, 8, 9] with incoming ids [9, 7] leaves [8], whose
            // boid is then deleted.
            for (int j = dynamicObjectsDBList.size() - 1; j >= 0; j--) {
                for (DynamicObject dyToSave : dynamicObjectList) {
                    // 判断id是否相同
                    if (dyToSave.getLong("id") == dynamicObjectsDBList.get(j).getLong("id")) {
                        dynamicObjectsDBList.remove(j);
                        break;
                    }
                }
            }
            // Deletes run before the save, so rows the caller dropped disappear while rows whose
            // id was passed in are updated in place; new rows, whose id matches no database row,
            // are simply saved.
            if (dynamicObjectsDBList.size() > 0) {
                AttachedTabServiceHelper.deleteDys(dynamicObjectsDBList.stream().map(dynamicObject -> dynamicObject.getLong("boid")).collect(Collectors.toList()), entityNumber);
            }
            if (dynamicObjectList.size() > 0) {
                AttachedTabServiceHelper.updateAttachedTab(dynamicObjectList.toArray(new DynamicObject[0]));
            }
            resultMap.put("success",  true);
        } catch (Exception e) {
            TXHandle handle = TX.required();
            handle.markRollback();
            handle.close();
            resultMap.put("success",  false);
            resultMap.put("message", e.getMessage());
        }
    }

    @Override
    public Map<String, Object> saveHisMultiRowEntityWithoutDelete(Map<Long, DynamicObjectCollection> entities, String entityNumber) {
        // Unlike saveHisMultiRowEntity, this runs in no transaction of its own and deletes
        // nothing, so database rows that are not passed in are kept.
        LOGGER.info(MessageFormat.format("HCFService.saveNewHisMultiRowEntityWithoutDelete====" + "{0}", entityNumber));
        logCanInfo(entities, "entity:{0}");
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        try {
            for (Map.Entry<Long, DynamicObjectCollection> collection : entities.entrySet()) {
                DynamicObjectCollection dynamicObjectCollection = collection.getValue();
                long candidateId = collection.getKey();
                // Each row gets the candidate id from its map key before it is saved.
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    dynamicObject.set("candidate", candidateId);
                }
                //新增或更新的数据
                AttachedTabServiceHelper.updateAttachedTab(dynamicObjectCollection.toArray(new DynamicObject[0]));
            }
            resultMap.put("success",  true);
        } catch (KDBizException kdBizException) {
            resultMap.put("success",  false);
            resultMap.put("message", kdBizException.getMessage());
        }
        LOGGER.info("HCFService.saveHisMultiRowEntityWithoutDelete====end");
        return resultMap;
    }

    @Override
    public DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber) {
        // 获得hcf实体
        HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
        // For a versioned entity this yields only the candidate's current effective rows; for a
        // NON_HIS_TABLE entity, all of the candidate's rows.
        DynamicObject[] query = currHelper.loadDynamicObjectArray(getAttachedTabFilters(entityNumber, candidateId));
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(query));
        return collection;
    }

    @Override
    public DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber, QFilter[] filters) {
        // 获得hcf实体
        HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
        // 查询
        List<QFilter> qFilters = new ArrayList<>();
        // The caller's filters are kept and the candidate and version filters are added after
        // them, so both sets are passed to the load together.
        qFilters.addAll(Arrays.asList(filters));
        qFilters.addAll(Arrays.asList(getAttachedTabFilters(entityNumber, candidateId)));
        DynamicObject[] queryResult = currHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Collections.addAll(collection, queryResult);
        return collection;
    }

    @Override
    public Map<String, Object> saveHisSingleRowEntity(Map<Long, DynamicObject> hisSingle, String entityNumber) {
        // A null or empty map returns a failure map without touching the database.
        if (hisSingle == null || hisSingle.size() == 0) {
            return returnMap(false, ResManager.loadKDString("没有需要保存的数据。", "HCFService_7",
                    "hrmp-hcf-mservice"));
        }
        try {
            // All values are saved in one call, whatever candidates the keys name.
            AttachedTabServiceHelper.updateAttachedTab(hisSingle.values().toArray(new DynamicObject[0]));
            return returnMap(true, ResManager.loadKDString("操作成功！", "HCFService_0",
                    "hrmp-hcf-mservice"));
        } catch (KDBizException kdBizException) {
            return returnMap(false, kdBizException.getMessage());
        }
    }

    @Override
    public DynamicObject getSingleRowEntity(Long candidateId, String entityNumber) {
        // 获得hcf实体
        HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
        // Uses the same candidate and version filters as getHisMultiRowEntity but loads a single
        // object.
        return currHelper.loadDynamicObject(getAttachedTabFilters(entityNumber, candidateId));
    }

    @Override
    public Map<String, Object> saveMultiRowEntity(final Map<Long, DynamicObjectCollection> entities,
        String entityNumber) {
        // Check, delete and save share one transaction, so an exception thrown during the save
        // also undoes the deletes.
        return addTX(() -> {
            HashMap<String, Object> returnMap = new HashMap<>(16);

            // 定义map，key为候选人id，value为传上来数据集合中该候选人的id集合
            HashMap<Long, List<Long>> map = new HashMap<>(16);
            // Besides checking entity names, this fills map with each candidate's non-zero
            // incoming ids, which decide below which database rows survive.
            Tuple<Boolean, Map<String, Object>> tuple = checkEntityTagAndPageTag(entities, entityNumber, map);
            // 校验失败就返回错误信息
            if (!tuple.item1) {
                return tuple.item2;
            }

            // 删除多余的
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
            // Per candidate, every row whose id is not in the incoming list is deleted. Example:
            // incoming ids [11, 0] give the list [11]; database rows 11 and 12 leave 12 deleted,
            // and the row with id 0 is then added by updateTable.
            for (Map.Entry<Long, List<Long>> entry : map.entrySet()) {
                Long personId = entry.getKey();
                // 根据候选人，过滤掉不在entry中id集合里的其余数据
                QFilter candidate = new QFilter("candidate", QCP.equals, personId);
                QFilter ids = new QFilter("id", QCP.not_in, map.get(personId));
                hrBaseServiceHelper.deleteByFilter(new QFilter[] {candidate, ids});
            }
            // Saving runs only after all deletes, so a saved row is never removed by the delete
            // step of another candidate.
            for (Map.Entry<Long, DynamicObjectCollection> entry : entities.entrySet()) {
                // 操作页面传过来的数据
                AttachTableUtil.updateTable(entry.getKey(), entry.getValue());
            }
            returnMap.put("success", true);
            returnMap.put("message",
                ResManager.loadKDString("操作成功！", "HCFService_0", "hrmp-hcf-mservice"));
            return returnMap;
        });
    }

    /**
     * 多行实体，不删除
     */
    @Override
    public Map<String, Object> saveMultiRowEntityWithoutDelete(final Map<Long, DynamicObjectCollection> entities,
        final String entityNumber) {
        return addTX(() -> {
            // A throwaway map is passed because no deletion follows here; only the entity-name
            // check matters.
            Tuple<Boolean, Map<String, Object>> tuple =
                checkEntityTagAndPageTag(entities, entityNumber, new HashMap<>(16));
            // 校验失败就返回错误信息
            if (!tuple.item1) {
                return tuple.item2;
            }
            for (Map.Entry<Long, DynamicObjectCollection> entry : entities.entrySet()) {
                // 操作页面传过来的数据
                AttachTableUtil.updateTable(entry.getKey(), entry.getValue());
            }
            return returnMap(true,
                ResManager.loadKDString("操作成功！", "HCFService_0", "hrmp-hcf-mservice"));
        });
    }

    /**
     * 校验实体标识和页面标识
     *
     * @return 校验结果
     */
    private Tuple<Boolean, Map<String, Object>> checkEntityTagAndPageTag(Map<Long, DynamicObjectCollection> entities,
        String entityNumber, HashMap<Long, List<Long>> map) {
        // 校验
        for (Map.Entry<Long, DynamicObjectCollection> entry : entities.entrySet()) {
            // A fresh failure map is built for each candidate, but it is returned only when a
            // mismatch is found.
            HashMap<String, Object> returnMap = new HashMap<>(16);
            Long personid = entry.getKey();
            DynamicObjectCollection dynamicObjects = entry.getValue();
            ArrayList<Long> ids = new ArrayList<>();
            for (DynamicObject dynamicObject : dynamicObjects) {
                String entityName = dynamicObject.getDataEntityType().getName();
                // An empty entityNumber turns off the name check, so rows of any entity pass.
                if (!("".equals(entityNumber)) && !entityNumber.equals(entityName)) {
                    returnMap.put("success", false);
                    returnMap.put("message",
                        ResManager.loadKDString("表数据标识与页面标识不符。", "HCFService_5",
                            "hrmp-hcf-mservice"));
                    return Tuple.create(false, returnMap);
                }
                // Rows with id 0 are new and have no database row yet, so they are left out of the
                // id list; otherwise they would mark nothing to keep.
                long id = dynamicObject.getLong("id");
                if (id != 0L) {
                    ids.add(id);
                }
            }
            // map is filled as a side effect, one entry per candidate, even for candidates whose
            // rows are all new and so have an empty list.
            map.put(personid, ids);
        }
        // On success the second item is null; callers read item2 only when item1 is false.
        return Tuple.create(true, null);
    }

    @Override
    public Map<String, Object> deleteById(final Long boId, final String entityName) {
        // A blank entity name or a null or zero id returns a failure map with a fixed English
        // message.
        if (StringUtils.isEmpty(entityName) || boId == null || boId.equals(0L)) {
            return returnMap(false, "no entityName or id is empty");
        }

        // Plain tables delete the row whose id is boId; versioned entities pass boId to deleteDys,
        // which deletes by boid.
        if (NON_HIS_TABLE.contains(entityName)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
            serviceHelper.deleteOne(boId);
        } else {
            AttachedTabServiceHelper.deleteDys(Lists.newArrayList(boId), entityName);
        }
        return returnMap(true, ResManager.loadKDString("操作成功！", "HCFService_0",
                "hrmp-hcf-mservice"));
    }

    @Override
    public Map<Long, Map<String, Object>> deleteByIds(final Set<Long> boIds, final String entityName) {
        // The result holds one entry per requested id, keyed by that id.
        Map<Long, Map<String, Object>> returnMap = Maps.newHashMapWithExpectedSize(boIds.size());
        if (NON_HIS_TABLE.contains(entityName)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
            serviceHelper.delete(boIds.toArray());
        } else {
            LOGGER.info("HCFService.deleteByIds.boIds:", boIds);
            LOGGER.info("HCFService.deleteByIds.entityName:", entityName);
            AttachedTabServiceHelper.deleteDys(Lists.newArrayList(boIds), entityName);
        }
        // Every id is marked successful once the delete call returns, since neither delete path
        // reports a per-id outcome; a thrown exception reaches the caller instead.
        boIds.forEach(
                id -> returnMap.put(id, returnMap(true, ResManager.loadKDString("操作成功！", "HCFService_0",
                        "hrmp-hcf-mservice"))));
        return returnMap;
    }

    @Override
    public DynamicObject getById(final Long id, final String entityName) {
        // 查询对象
        if (HRStringUtils.isEmpty(entityName) || id == null || id == 0) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.queryOne(id);
    }

    @Override
    public Map<String, Object> deleteByIdNoHis(final Long boId, final String entityName) {
        // The check runs inside the transaction but returns a map rather than throwing, so a bad
        // argument commits nothing and rolls nothing back.
        return addTX(() -> {
            if (StringUtils.isEmpty(entityName) || boId == null || boId.equals(0L)) {
                return returnMap(false,
                        ResManager.loadKDString("数据格式错误。", "HCFService_4",
                                "hrmp-hcf-mservice"));
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
            // Deletes directly by id even for versioned entities, bypassing the boid-based delete
            // in deleteById.
            hrBaseServiceHelper.deleteOne(boId);
            return returnMap(true, ResManager.loadKDString("操作成功！", "HCFService_0",
                    "hrmp-hcf-mservice"));
        });
    }

    /**
     * Joins the current transaction or opens one. Any exception from the body marks it for
     * rollback and is rethrown as a KDBizException carrying only the original message; the handle
     * is closed on every path.
     */
    private <T> T addTX(TXOperation<T> operation) {
        TXHandle required = TX.required();
        try {
            return operation.doOption();
        } catch (Exception e) {
            LOGGER.error(e);
            required.markRollback();
            throw new KDBizException(e.getMessage());
        } finally {
            required.close();
        }
    }

    @Override
    public Long saveCandidate(DynamicObject candidate) {
        // A zero id marks a new candidate: a fresh id is generated for the hcf_candidate entity
        // and set on the object before the save, so the returned id matches the stored one.
        long candidateId = candidate.getLong("id");
        if (candidateId == 0L){
            candidateId = ORM.create().genLongId("hcf_candidate");
            candidate.set("id", candidateId);
        }
        // Existing candidates keep their id and are saved through the same history update as new
        // ones.
        AttachedTabServiceHelper.executeHisUpdate(new DynamicObject[]{candidate});
        return candidateId;
    }

    @Override
    public List<Long> saveCandidates(Set<DynamicObject> candidates) {
        // A null or empty set returns an empty list.
        if (candidates == null || candidates.size() == 0){
            return new ArrayList<>();
        }
        List<Long> candidateIds = new ArrayList<>(candidates.size());
        // Each candidate is saved separately, and the returned ids follow the set's iteration
        // order, not any order of the caller's choosing.
        for (DynamicObject candidate: candidates) {
            candidateIds.add(saveCandidate(candidate));
        }
        return candidateIds;
    }

    @Override
    public Long geneCandidateInfo(HashMap<String, DynamicObjectCollection> candidateInfo) {
        logCanInfo(candidateInfo, "geneCandidateInfoNewHis==begin {0}");
        // Only the first object under the hcf_candidate key is saved as the candidate; its id is
        // then used to attach every other entity in the map.
        DynamicObjectCollection candidate = candidateInfo.get("hcf_candidate");
        Long candidateId = saveCandidate(candidate.get(0));
        // Sub-entities are saved only after the candidate, because they are stamped with the
        // candidate id that saveCandidate returns.
        saveCandidateInfo(candidateInfo, candidateId);
        logCanInfo(candidateInfo, "geneCandidateInfoNewHis==end {0}");
        return candidateId;
    }

    @Override
    public void saveCandidateInfo(Map<String, DynamicObjectCollection> candidateInfo, Long candidateId) {
        logCanInfo(candidateInfo, "saveCandidateInfoNewHis==begin{0}");
        // Each entity is saved by its own call. The first entity reporting failure throws its
        // message, and the entities after it are not saved.
        candidateInfo.forEach((key, value) -> {
            // The candidate itself has already been saved by saveCandidate, so its key is skipped
            // here.
            if ("hcf_candidate".equals(key)){
                return;
            }
            Map<Long, DynamicObjectCollection> entities = Maps.newHashMapWithExpectedSize(1);
            entities.put(candidateId, value);
            Map<String, Object> result;
            // Plain tables go through saveMultiRowEntityWithoutDelete, which checks entity names
            // inside its own transaction; versioned entities go through
            // saveHisMultiRowEntityWithoutDelete. Neither path deletes rows that are not passed
            // in.
            if (NON_HIS_TABLE.contains(key)){
                result = saveMultiRowEntityWithoutDelete(entities, key);
            }else {
                result = saveHisMultiRowEntityWithoutDelete(entities, key);
            }
            if (!Boolean.TRUE.equals(result.get("success"))) {
                throw new KDBizException((String) result.get("message"));
            }
        });
    }

    /**
     * Logs each map key and, for collection values, every object with the listed private
     * properties filtered out; values of other types are logged only by their key.
     */
    private void logCanInfo(Map entities, String msgTemplate) {
        try {
            entities.forEach((id, dynObjs) -> {
                LOGGER.info(MessageFormat.format("key:{0}", id));
                if (dynObjs instanceof DynamicObjectCollection){
                    ((DynamicObjectCollection)dynObjs).forEach(dynamicObject -> {
                        LOGGER.info(MessageFormat.format(msgTemplate,
                                LogPrivacyUtil.filterPrivacyPropForDynamicObj(dynamicObject,
                                        Lists.newArrayList("phone", "email", "certificatenumber", "File", "file",
                                                "imageData", "phones", "lastname", "firstname", "firstnameen", "lastnameen", "birthdate", "percardname", "PHOTO_JPG",
                                                "fileName", "major", "schoolrecord", "degreenumber", "graauthcode", "diplomanumber",
                                                "isforeignstudent", "PHOTO_NO", "DOCID", "peremail", "emrgphone", "bankdeposit"))));
                    });
                }
            });
        }catch (Exception e){
            // Any error while logging is logged as a warning and swallowed, so logging never stops
            // the save that called it.
            LOGGER.warn("", e);
        }
    }

    @Override
    public List<Map<String, Object>> getEntity(Long candidateId, String entity, String localeId) {
        try {
            ArrayList<Map<String, Object>> maps = new ArrayList<>();
            // Loads the candidate's rows for the entity together with its business fields, then
            // turns each row into a map for the given locale.
            DynamicObject[] objs = AttachTableUtil.getObjs(entity, candidateId);
            Map<String, IDataEntityProperty> allFields = AttachTableUtil.getAllBusinessFiledFromEntity(entity);
            AttachTableUtil.objs2List(localeId, maps, objs, allFields, "creator,createtime,createtime,modifytime,modifier");
            return maps;
        } catch (Exception exception) {
            LOGGER.error(exception);
            return new ArrayList<>();
        }
    }

    @Override public void deleteRowEntity(final String entityName, final List<Long> candidateIds) {
        // An empty list returns at once without opening a transaction.
        if (candidateIds.size() == 0) {
            return;
        }
        addTX((() -> {
            try {
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
                if (NON_HIS_TABLE.contains(entityName)) {
                    // Plain tables: every row of the listed candidates is loaded and then deleted
                    // by id.
                    DynamicObject[] dys = hrBaseServiceHelper.query(new QFilter[] {new QFilter("candidate", QCP.in, candidateIds)});
                    if (dys.length > 0) {
                        // get实体
                        HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityName);
                        // 删除这些候选人的全部数据
                        currHelper.delete(Arrays.stream(dys).map(dynamicObject -> dynamicObject.getLong("id")).toArray());
                    }
                } else {
                    // Versioned entities: only the boid of the current effective rows is read, and
                    // deleteDys removes those business objects by boid.
                    DynamicObject[] dys = hrBaseServiceHelper.query("boid", new QFilter[] {new QFilter("candidate", QCP.in, candidateIds),
                        new QFilter("datastatus", QCP.equals, EnumHisDataVersionStatus.EFFECTING.getStatus()),
                        new QFilter("iscurrentversion", QCP.equals, true)});
                    if (dys.length > 0) {
                        AttachedTabServiceHelper.deleteDys(
                            Arrays.stream(dys).map(dynamicObject -> dynamicObject.getLong("boid")).collect(Collectors.toList()),
                            entityName);
                    }
                }
            } catch (Exception exception) {
                // The exception is logged and thrown on, so addTX marks this deletion for rollback.
                LOGGER.error("deleteRowEntity info is exception:", exception);
                throw new KDBizException(exception.getMessage());
            }
            return null;
        }));
    }

    @FunctionalInterface
    private interface TXOperation<T> {
        /**
         * Body run by addTX; it declares no checked exceptions, so lambdas throw only unchecked
         * ones.
         */
        T doOption();
    }

    /**
     * 获取子表实体查询过滤条件
     */
    private QFilter[] getAttachedTabFilters(String entityName, QFilter[] filters, Long vid) {
        // The caller's filters are copied into a new list, so the array passed in is left
        // unchanged.
        List<QFilter> qFilters = new ArrayList<>(Arrays.asList(filters));
        if (!NON_HIS_TABLE.contains(entityName)) {
            if (vid == null || vid.equals(0L)) {
                qFilters.add(new QFilter("datastatus", QCP.equals, EnumHisDataVersionStatus.EFFECTING.getStatus()));
                qFilters.add(new QFilter("iscurrentversion", QCP.equals, true));
            }else {
                qFilters.add(new QFilter("id", QCP.equals, vid));
            }
        }
        return qFilters.toArray(new QFilter[0]);
    }

    /**
     * 获取子表实体查询过滤条件
     */
    private QFilter[] getAttachedTabFilters(String entityName, Long candidateId) {

        // Plain tables are filtered by candidate only; versioned entities also need datastatus
        // effective and iscurrentversion true, so that one row per business object comes back.
        if (NON_HIS_TABLE.contains(entityName)) {
            return new QFilter[] {new QFilter("candidate", QCP.equals, candidateId)};
        }
        return new QFilter[] {new QFilter("candidate", QCP.equals, candidateId),
            new QFilter("datastatus", QCP.equals, EnumHisDataVersionStatus.EFFECTING.getStatus()),
            new QFilter("iscurrentversion", QCP.equals, true)};
    }

    // 将返回信息构建为一个Map并返回
    private Map<String, Object> returnMap(boolean success, String message) {
        // Builds an immutable map, so callers cannot add keys to it; Guava's ImmutableMap.of
        // rejects null values, so message must not be null.
        return ImmutableMap.of("success", success, "message", message);
    }

    /**
     * 查询hcf附表数据，仅允许hcf开头的实体
     */
    @Override
    public DynamicObject[] queryHcfAttachedData(String hcfEntityName, String hcfProperties, QFilter[] qFilters) {
        // Only entity names starting with hcf are queried; any other name is logged as an error
        // and gets an empty array.
        if (hcfEntityName.startsWith("hcf")){
            // 获得hcf实体
            HRBaseServiceHelper hcfEntityHelper = new HRBaseServiceHelper(hcfEntityName);
            // 查询
            return hcfEntityHelper.query(hcfProperties, qFilters);
        }
        LOGGER.error("No permission of this entity.");
        return new DynamicObject[0];
    }

    @Override
    public List<Map<String, Object>> getHcfAttachs(Long appFileId){
        // Delegates to the DataTransService singleton, as the other attachment and contact-update
        // methods below do.
        return DataTransService.getInstance().getHcfAttachs(appFileId);
    }

    @Override
    public Map<String, Object> saveBizCandidate(Map<String, Object> map){
        return candidateService.saveBizCandidate(map);
    }

    @Override
    public DynamicObject[] getCandidateAttachs(Long appFileId, String attachGroup){
        return DataTransService.getInstance().getCandidateAttachs(appFileId, attachGroup);
    }

    @Override
    public void updateCancontactInfo(Long candid, String phone, String email) {
        DataTransService.getInstance().updateCancontactInfo(candid, phone, email);
    }

    @Override
    public void updateCancreInfo(Long candid, Long crenties, String crennum) {
        DataTransService.getInstance().updateCancreInfo(candid, crenties, crennum);
    }

    @Override
    public void updateAttachmentToHcf(Long candidateId, List<Map<String, Object>> attachmentMsg) {
        DataTransService.getInstance().updateAttachmentToHcf(candidateId, attachmentMsg);
    }

    @Override
    public DynamicObject getCurrentCanBaseInfoByCandidateId(Long candidateId) {
        return candidateService.getCurrentCanBaseInfoByCandidateId(candidateId);
    }

    @Override
    public void uploadAttachment(Long hisEntryId, DynamicObject dynamicObject) {
        // Delegates the upload for the given history entry id to the AttachmentHelper singleton.
        AttachmentHelper.getInstance().uploadAttachment(hisEntryId, dynamicObject);
    }
}
