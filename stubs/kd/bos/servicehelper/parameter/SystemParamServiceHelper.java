// Stand-in for the host platform's system parameter service: values per app, org and name, set by the host.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMETERS = new HashMap<>();

    public static void setParameter(String appId, long orgId, String name, Object value) {
        PARAMETERS.put(appId + "_" + orgId + "_" + name, value);
    }

    public static Object getParameter(String appId, long orgId, String name) {
        return PARAMETERS.get(appId + "_" + orgId + "_" + name);
    }
}
