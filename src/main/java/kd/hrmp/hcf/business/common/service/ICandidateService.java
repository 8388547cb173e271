/*
 * Declares the candidate reads and the new-candidate save that CandidateService serves from the
 * current effective versions of the candidate and base-info tables.
 */
package kd.hrmp.hcf.business.common.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 候选人服务
 */
public interface ICandidateService {

    DynamicObject[] getCandidate(List<Long> ids);

    boolean isExistCandidateByAppFileId(Long appFileId);

    Map<String, Object> saveBizCandidate(Map<String, Object> map);

    DynamicObject getCurrentCanBaseInfoByCandidateId(Long candidateId);
}
