package kd.hrmp.hrpi.business.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 系统参数读取
 */
public class SystemParamHelper {
    public static final String APP_ID = "hrpi";
    /** Lets a head be chosen from employment records outside the row's organization. */
    public static final String CHOOSE_CHARGE_PERSON = "choosechargeperson";

    /** The org's parameter; false when it is not set. */
    public static boolean getChooseChargePersonParameter(long orgId) {
        return Boolean.TRUE.equals(SystemParamServiceHelper.getParameter(APP_ID, orgId, CHOOSE_CHARGE_PERSON));
    }
}
