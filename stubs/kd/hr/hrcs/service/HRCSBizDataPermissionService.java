// Stand-in for the hrcs app's HR data permission service: answers from the admin-org grants the host set per user.
package kd.hr.hrcs.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRCSBizDataPermissionService implements IHRCSBizDataPermissionService {
    private static final Map<Long, AuthorizedOrgResult> GRANTS = new HashMap<>();

    public static void setAuthorizedAdminOrgs(long userId, AuthorizedOrgResult result) {
        GRANTS.put(userId, result);
    }

    /** The admin orgs granted to the user; a user with no grants gets none. */
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgSet(long userId, String appId, String entityNum, String permItemId, String propName) {
        return GRANTS.getOrDefault(userId, new AuthorizedOrgResult(false, Collections.emptyList()));
    }
}
