/*
 * Runs the real ImportChargePersonValidator over rows for Ann and checks, row by row, either the
 * chosen employment record or a fragment of the message. The stores filled through setData,
 * setPermOrgs, setAuthorizedAdminOrgs and setParameter are static and shared by all tests.
 * @BeforeEach resets user 7's grants and the parameter, and each test replaces the hrpi_depemp
 * records before it validates. The tests expect a row to pass when both the platform grant and the
 * HRCS grant cover it, and expect a head outside the row's admin org to need the parameter.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import static kd.hrmp.hrpi.example.ImportChargePersonExample.adminOrg;
import static kd.hrmp.hrpi.example.ImportChargePersonExample.object;
import static kd.hrmp.hrpi.example.ImportChargePersonExample.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrcs.service.HRCSBizDataPermissionService;
import kd.hrmp.hrpi.business.helper.SystemParamHelper;

class ImportChargePersonValidatorTest {
    static final DynamicObject SALES = adminOrg(10L, "Sales", 100L);
    static final DynamicObject FINANCE = adminOrg(20L, "Finance", 100L);
    static final DynamicObject PLANT = adminOrg(30L, "Plant", 200L);
    /** An organization where Ann has no record. */
    static final DynamicObject OTHER = adminOrg(40L, "Other", 100L);
    static final DynamicObject ANN = person(1L, "P001", "Ann");
    /**
     * Midnight of today, computed once, because the rows' effdt is compared as a date.
     */
    static final Date TODAY = HRDateTimeUtils.truncateDate(new Date());

    @BeforeEach
    void grantSalesFinanceAndOther() {
        RequestContext.get().setCurrUserId(7L);
        grant(new HasPermOrgResult(false, Arrays.asList(100L)), new AuthorizedOrgResult(false, Arrays.asList(10L, 20L, 40L)));
        // Stores null rather than removing the entry. getChooseChargePersonParameter reads null as
        // false, so each test starts with the parameter off.
        setParameter(null);
    }

    static void grant(HasPermOrgResult platform, AuthorizedOrgResult hrcs) {
        PermissionServiceHelper.setPermOrgs(7L, platform);
        HRCSBizDataPermissionService.setAuthorizedAdminOrgs(7L, hrcs);
    }

    static void setParameter(Boolean value) {
        SystemParamServiceHelper.setParameter(SystemParamHelper.APP_ID, 100L, SystemParamHelper.CHOOSE_CHARGE_PERSON, value);
    }

    /**
     * Every record belongs to ANN, and the position id is what a row's position field narrows by.
     */
    static DynamicObject record(long id, DynamicObject adminOrg, long positionId) {
        return object("hrpi_depemp", "id", id, "person", ANN, "adminorg", adminOrg,
                "position", object("hbpm_positionhr", "id", positionId, "name", "Position " + positionId));
    }

    /**
     * The pairs in more are set first. adminorg and person then overwrite any that more gave, and
     * effdt falls back to TODAY only when more left it unset, as in row(SALES, "effdt", tomorrow).
     */
    static DynamicObject row(DynamicObject adminOrg, Object... more) {
        DynamicObject row = object("row", more);
        row.set("adminorg", adminOrg);
        row.set("person", ANN);
        if (row.get("effdt") == null) {
            row.set("effdt", TODAY);
        }
        return row;
    }

    /**
     * The name "Ref n" is what the messages quote, for example [Ref 3].
     */
    static DynamicObject ref(long id) {
        return object("ref", "id", id, "name", "Ref " + id);
    }

    /**
     * All rows go through a single validate call, so checks that span rows, such as the
     * repeated-combination check, see the whole batch.
     */
    static ExtendedDataEntity[] validate(DynamicObject... rows) {
        ExtendedDataEntity[] entities = Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        ImportChargePersonValidator validator = new ImportChargePersonValidator();
        validator.setDataEntities(entities);
        validator.validate();
        return entities;
    }

    static String messages(ExtendedDataEntity entity) {
        return String.join(" ", entity.getMessages());
    }

    /**
     * Passes only when there are no messages (joining an empty list gives ""), chargeperson is the
     * record, and mulperson holds that record as its single fbasedataid entry.
     */
    static void assertStored(long recordId, ExtendedDataEntity entity) {
        assertEquals("", messages(entity));
        DynamicObject row = entity.getDataEntity();
        assertEquals(recordId, row.getLong("chargeperson.id"));
        assertEquals(1, row.getDynamicObjectCollection("mulperson").size());
        assertEquals(recordId, row.getDynamicObjectCollection("mulperson").get(0).getLong("fbasedataid.id"));
    }

    /**
     * On failure, the assertion message shows every message the row received.
     */
    static void assertRejected(String fragment, ExtendedDataEntity entity) {
        assertTrue(messages(entity).contains(fragment), messages(entity));
    }

    @Test
    void headInTheRowsOrganizationIsStored() {
        // Record 501 in the row's own Sales is chosen even though Finance record 502 exists, and
        // with the parameter off.
        BusinessDataServiceHelper.setData("hrpi_depemp", record(501L, SALES, 1L), record(502L, FINANCE, 1L));
        assertStored(501L, validate(row(SALES))[0]);
    }

    @Test
    void headFromAnotherOrganizationNeedsTheParameter() {
        // With Ann's only record in Finance and the parameter off, the row is rejected with a
        // message naming Sales. Setting the parameter for org 100, the org of Sales, then lets the
        // same row take 502.
        BusinessDataServiceHelper.setData("hrpi_depemp", record(502L, FINANCE, 1L));
        assertRejected("没有任职在行政组织[Sales]", validate(row(SALES))[0]);
        setParameter(true);
        assertStored(502L, validate(row(SALES))[0]);
    }

    @Test
    void organizationOutsideEitherGrantIsRejected() {
        BusinessDataServiceHelper.setData("hrpi_depemp", record(501L, SALES, 1L), record(502L, FINANCE, 1L), record(503L, PLANT, 1L));
        // Plant fails both grants: admin org 30 is not in {10, 20, 40} and org 200 is not in
        // {100}. After the HRCS grant shrinks to {10}, Finance still passes the platform grant
        // through org 100 but fails HRCS, so failing one grant is enough, while Sales still
        // passes.
        assertRejected("行政组织不在用户权限范围内", validate(row(PLANT))[0]);
        grant(new HasPermOrgResult(false, Arrays.asList(100L)), new AuthorizedOrgResult(false, Arrays.asList(10L)));
        assertRejected("行政组织不在用户权限范围内", validate(row(FINANCE))[0]);
        assertStored(501L, validate(row(SALES))[0]);
    }

    @Test
    void effectiveDateAfterTodayIsRejectedAndTodayPasses() {
        BusinessDataServiceHelper.setData("hrpi_depemp", record(501L, SALES, 1L), record(502L, FINANCE, 1L));
        // A rejected first row does not stop the second row in the same batch from taking 502. The
        // test also expects leffdt to be set to the maximum end date on the rejected row.
        ExtendedDataEntity[] rows = validate(row(SALES, "effdt", new Date(TODAY.getTime() + 24L * 3600 * 1000)), row(FINANCE));
        assertRejected("生效日期不能晚于当前日期", rows[0]);
        assertStored(502L, rows[1]);
        assertEquals(HRBaseUtils.getMaxEndDate(), rows[0].getDataEntity().getDate("leffdt"));
    }

    @Test
    void repeatedOrganizationAndHeadIsRejected() {
        BusinessDataServiceHelper.setData("hrpi_depemp", record(501L, SALES, 1L));
        // Of two identical rows, only the second is rejected, so the first occurrence keeps its
        // record.
        ExtendedDataEntity[] rows = validate(row(SALES), row(SALES));
        assertStored(501L, rows[0]);
        assertRejected("行政组织、负责人的组合值重复", rows[1]);
    }

    @Test
    void moreThanOneOfPositionStandardPositionAndJobIsRejected() {
        BusinessDataServiceHelper.setData("hrpi_depemp", record(501L, SALES, 1L), record(502L, SALES, 2L), record(503L, FINANCE, 1L), record(504L, FINANCE, 2L));
        setParameter(true);
        // Two of position, standard position and job are filled. This is rejected both in the
        // row's own Sales and in Other, where Ann has no record and the parameter is on.
        ExtendedDataEntity[] rows = validate(row(SALES, "position", ref(1L), "job", ref(5L)), row(OTHER, "stdposition", ref(3L), "job", ref(5L)));
        assertRejected("有且只需填写", rows[0]);
        assertRejected("有且只需填写", rows[1]);
    }

    @Test
    void narrowingInTheOrganizationMustLeaveOneRecord() {
        // With two Sales records, a row without a position is ambiguous. Position 3 matches
        // neither record, and position 2 leaves only 502.
        BusinessDataServiceHelper.setData("hrpi_depemp", record(501L, SALES, 1L), record(502L, SALES, 2L));
        assertRejected("在本部门有多个任职", validate(row(SALES))[0]);
        assertRejected("未在本部门任岗[Ref 3]", validate(row(SALES, "position", ref(3L)))[0]);
        assertStored(502L, validate(row(SALES, "position", ref(2L)))[0]);
    }

    @Test
    void narrowingOutsideTheOrganizationMustLeaveOneRecord() {
        // Ann has no record in Other, so with the parameter on all three records are candidates.
        // Position 3 matches none of them. Position 2 leaves 502 and 503, and setting depadminorg
        // to Finance leaves 503.
        BusinessDataServiceHelper.setData("hrpi_depemp", record(501L, SALES, 1L), record(502L, SALES, 2L), record(503L, FINANCE, 2L));
        setParameter(true);
        assertRejected("有多个任职，请填写其任职部门", validate(row(OTHER))[0]);
        assertRejected("未在部门[Other]任岗[Ref 3]", validate(row(OTHER, "position", ref(3L)))[0]);
        assertStored(503L, validate(row(OTHER, "position", ref(2L), "depadminorg", FINANCE))[0]);
    }

    @Test
    void recordWithDepartmentOutsideTheGrantsIsNotStored() {
        BusinessDataServiceHelper.setData("hrpi_depemp", record(503L, PLANT, 1L));
        setParameter(true);
        // The only candidate lies in Plant, outside both grants. The test expects neither
        // chargeperson nor mulperson to be filled, and getDynamicObjectCollection gives an empty
        // collection for the unset mulperson.
        ExtendedDataEntity entity = validate(row(SALES))[0];
        assertRejected("任职部门不在用户权限内", entity);
        assertNull(entity.getDataEntity().get("chargeperson"));
        assertTrue(entity.getDataEntity().getDynamicObjectCollection("mulperson").isEmpty());
    }

    @Test
    void allOrgPermissionSkipsBothChecks() {
        BusinessDataServiceHelper.setData("hrpi_depemp", record(503L, PLANT, 1L));
        // Both grants claim all-org permission with empty lists, so Plant passes although no id is
        // listed. The parameter stays off, which is enough because the record is in the row's own
        // admin org.
        grant(new HasPermOrgResult(true, Arrays.asList()), new AuthorizedOrgResult(true, Arrays.asList()));
        assertStored(503L, validate(row(PLANT))[0]);
    }
}
