// Stand-in for the host platform's permission service: answers from the org grants the host set per user.
package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    private static final Map<Long, HasPermOrgResult> GRANTS = new HashMap<>();

    public static void setPermOrgs(long userId, HasPermOrgResult result) {
        GRANTS.put(userId, result);
    }

    /** The orgs granted to the user; a user with no grants gets no org. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum, String permItemId, boolean includeSub) {
        return GRANTS.getOrDefault(userId, new HasPermOrgResult(false, Collections.emptyList()));
    }
}
