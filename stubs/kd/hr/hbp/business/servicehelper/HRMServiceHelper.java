// Stand-in for the HR base library's service call: invokes the named method on the service registered under app and name.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hrcs.service.HRCSBizDataPermissionService;

public class HRMServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        register("hrcs", "IHRCSBizDataPermissionService", new HRCSBizDataPermissionService());
    }

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "." + serviceName, service);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new IllegalStateException("No service " + serviceName + " in app " + appId);
        }
        try {
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(service, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No method " + methodName + " on " + serviceName);
    }
}
