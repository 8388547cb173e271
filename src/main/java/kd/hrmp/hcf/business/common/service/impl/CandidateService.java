/*
 * Answers candidate lookups by adding the caller's filter to AttachTableUtil.getCurrentFilters, so
 * each read sees only rows that are the current effective version. New candidates go through
 * DataTransService.saveCandidate, which stores them by the history-versioned save path.
 */
package kd.hrmp.hcf.business.common.service.impl;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hcf.business.attachedtable.util.AttachTableUtil;
import kd.hrmp.hcf.business.common.service.ICandidateService;
import kd.hrmp.hcf.business.datatrans.DataTransService;
import kd.hrmp.hcf.constants.Constants;

public class CandidateService implements ICandidateService {

    private final HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper(Constants.HCF_CANDIDATE);

    @Override
    public DynamicObject[] getCandidate(List<Long> ids) {
        // The current-version filters drop archived rows, which carry new ids. Each id matched is
        // therefore the live row of that record.
        return candidateHelper.loadDynamicObjectArray(
                AttachTableUtil.getCurrentFilters(new QFilter("id", QCP.in, ids)));
    }

    @Override
    public boolean isExistCandidateByAppFileId(Long appFileId) {
        // Any current candidate linked to the application file counts. loadDynamicObject yielding
        // null means there is none.
        return candidateHelper.loadDynamicObject(
                AttachTableUtil.getCurrentFilters(new QFilter("appfile", QCP.equals, appFileId))) != null;
    }

    @Override
    public Map<String, Object> saveBizCandidate(Map<String, Object> map) {
        // A null or empty map is refused before anything is saved, and the failure map returned is
        // immutable.
        if (CollectionUtils.isEmpty(map)) {
            return ImmutableMap.of("success", false, "message",
                    ResManager.loadKDString("候选人数据为空。", "CandidateService_0", "hrmp-hcf-business"));
        }
        // The candidate always starts from an empty row, so this makes a new candidate even when a
        // candidate with the same number and appfile already exists.
        return DataTransService.getInstance().saveCandidate(candidateHelper.generateEmptyDynamicObject(), map);
    }

    @Override
    public DynamicObject getCurrentCanBaseInfoByCandidateId(Long candidateId) {
        DynamicObject[] baseInfos = AttachTableUtil.getObjs(Constants.HCF_CANBASEINFO, candidateId);
        // Only the first current row is used, and an empty result gives null.
        return baseInfos.length == 0 ? null : baseInfos[0];
    }
}
