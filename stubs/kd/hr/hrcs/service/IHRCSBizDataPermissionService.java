// Stand-in for the hrcs app's HR data permission service.
package kd.hr.hrcs.service;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

public interface IHRCSBizDataPermissionService {
    AuthorizedOrgResult getAuthorizedAdminOrgSet(long userId, String appId, String entityNum, String permItemId, String propName);
}
