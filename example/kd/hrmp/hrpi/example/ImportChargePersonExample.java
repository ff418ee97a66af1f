// The host's part, and no more: fills the stand-in stores, hands a few import rows to the real
// validator and prints, for each row, the chosen record's id or the row's messages.
package kd.hrmp.hrpi.example;

import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrcs.service.HRCSBizDataPermissionService;
import kd.hrmp.hrpi.business.helper.SystemParamHelper;
import kd.hrmp.hrpi.opplugin.web.validator.ImportChargePersonValidator;

public class ImportChargePersonExample {
    /**
     * Builds an object of the named type from alternating name and value arguments. An odd count
     * throws ArrayIndexOutOfBoundsException at namesAndValues[i + 1], and a name that is not a
     * String throws ClassCastException.
     */
    public static DynamicObject object(String type, Object... namesAndValues) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(type));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Nests a bos_org under the admin org, so the path adminorg.org.id reaches orgId. For example,
     * adminOrg(10L, "Sales", 100L) reads 100 there, the org that the grants and the parameter
     * below are keyed by.
     */
    public static DynamicObject adminOrg(long id, String name, long orgId) {
        return object("haos_adminorg", "id", id, "name", name, "org", object("bos_org", "id", orgId));
    }

    public static DynamicObject person(long id, String number, String name) {
        return object("hrpi_person", "id", id, "number", number, "name", name);
    }

    public static void main(String[] args) {
        DynamicObject sales = adminOrg(10L, "Sales", 100L);
        DynamicObject finance = adminOrg(20L, "Finance", 100L);
        // Sales and Finance share org 100, but Plant sits under org 200, which the platform grant
        // below leaves out.
        DynamicObject plant = adminOrg(30L, "Plant", 200L);
        DynamicObject ann = person(1L, "P001", "Ann");
        DynamicObject bob = person(2L, "P002", "Bob");
        DynamicObject cid = person(3L, "P003", "Cid");
        // Gives each person exactly one employment record in its own admin org. setData replaces
        // the whole hrpi_depemp list, so records from earlier calls are not kept.
        BusinessDataServiceHelper.setData("hrpi_depemp",
                object("hrpi_depemp", "id", 501L, "person", ann, "adminorg", sales),
                object("hrpi_depemp", "id", 502L, "person", bob, "adminorg", finance),
                object("hrpi_depemp", "id", 503L, "person", cid, "adminorg", plant));
        // Both grants below are stored under user id 7, so they only take effect if this id
        // matches them.
        RequestContext.get().setCurrUserId(7L);
        // The platform grant covers org 100 and the HRCS grant covers admin orgs 10 and 20, so
        // Plant (admin org 30, org 200) falls outside both.
        PermissionServiceHelper.setPermOrgs(7L, new HasPermOrgResult(false, Arrays.asList(100L)));
        HRCSBizDataPermissionService.setAuthorizedAdminOrgs(7L, new AuthorizedOrgResult(false, Arrays.asList(10L, 20L)));
        // The value is stored for org 100, which is the org of the Sales and Finance rows, and not
        // for org 200.
        SystemParamServiceHelper.setParameter(SystemParamHelper.APP_ID, 100L, SystemParamHelper.CHOOSE_CHARGE_PERSON, true);

        // effdt is a date field: the start of the day
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // Adds exactly 86,400,000 ms to midnight, so that the row is dated after today.
        Date tomorrow = new Date(today.getTime() + 24L * 3600 * 1000);
        // Compared with the cases the tests check, row 3 repeats row 1's admin org and head, row 4
        // is dated after today, and row 5's Plant is outside both grants. Row 2 has Bob, whose
        // only record is in Finance, which is allowed here because the parameter is on for org
        // 100.
        ExtendedDataEntity[] rows = {
                new ExtendedDataEntity(object("row", "adminorg", sales, "person", ann, "effdt", today)),
                new ExtendedDataEntity(object("row", "adminorg", sales, "person", bob, "effdt", today)),
                new ExtendedDataEntity(object("row", "adminorg", sales, "person", ann, "effdt", today)),
                new ExtendedDataEntity(object("row", "adminorg", finance, "person", bob, "effdt", tomorrow)),
                new ExtendedDataEntity(object("row", "adminorg", plant, "person", cid, "effdt", today))};
        ImportChargePersonValidator validator = new ImportChargePersonValidator();
        // The rows must be handed in before validate runs, since validate reads them from the
        // validator and writes messages and fields back into these same objects.
        validator.setDataEntities(rows);
        validator.validate();

        for (int i = 0; i < rows.length; i++) {
            // A row with no messages has passed, so its chargeperson.id is printed through the
            // dotted path. Otherwise the row's messages are joined with spaces, and i + 1 numbers
            // the rows from 1.
            String result = rows[i].getMessages().isEmpty()
                    ? "chargeperson.id=" + rows[i].getDataEntity().getString("chargeperson.id")
                    : String.join(" ", rows[i].getMessages());
            System.out.println("row " + (i + 1) + ": " + result);
        }
    }
}
