/*
 * Checks each imported row that names a person as head of an administrative organization and picks
 * the single employment record to store as that head. validate first calls initData, which fills
 * the shared fields (the employment records grouped by organization and person, plus two
 * permission results for the current user). Each row is then checked against those permissions,
 * filter narrows the person's records to exactly one and writes it through setValue, and the
 * effective date and the organization/head pair are checked. checkPermOrg, filter and
 * checkDepEmpPermOrg read the fields that initData sets, so initData must run before them.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.domian.repository.HRPIDepempRepository;
import kd.hrmp.hrpi.business.helper.SystemParamHelper;

/**
 * 行政组织负责人信息引入校验器
 * <p>
 * <p>
 * 过滤规则：
 * <p>
 * （1.）人员在该行政组织的任职记录数>=1，则从中取出对应记录
 * <p>
 * （2.）人员在该行政组织的任职记录数=0，参数配置选择“是”，则根据人员ID查找其全部任职信息，<br>
 * 任职信息数=1，则取对应记录，否则按填写的任职部门及岗位/标准岗位/职位过滤，过滤后不为1条则报错<br>
 * <p>
 * （3.）人员在该行政组织的任职记录数=0，参数配置选择“否”，则报错
 */
public class ImportChargePersonValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(ImportChargePersonValidator.class);

    /**
     * Employment records keyed by "adminorg id_person id". The key is built in initData and looked
     * up with the same format in validate.
     */
    private Map<String, List<DynamicObject>> chargePersonMap;
    /**
     * Permission result from the platform permission service; a row passes only if this result and
     * permResult both allow the organization.
     */
    private HasPermOrgResult hrPermOrg;
    private AuthorizedOrgResult permResult;

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Must come before the loop, because checkPermOrg and filter read the fields that initData
        // fills.
        this.initData(dataEntities);

        // Truncated to the start of today, so an effdt equal to today passes and only later dates
        // are rejected.
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        // Holds each organization/head key the first time it is seen; a second row with the same
        // key fails add and is flagged.
        Set<String> repeatSet = Sets.newLinkedHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // 结束日期
            dy.set("leffdt", HRBaseUtils.getMaxEndDate());
            // A permission error does not end the row; filter and the later checks still run, so
            // one row can collect several messages.
            this.checkPermOrg(dataEntity);
            // Uses the same "_" key format as initData; a pair with no records gives null, which
            // filter handles the same way as an empty list.
            List<DynamicObject> list = this.chargePersonMap.get(dy.getString("adminorg.id") + "_" + dy.getString("person.id"));
            this.filter(list, dataEntity);
            // 生效日期不能晚于当前日期
            if (currentDate.compareTo(dy.getDate("effdt")) < 0) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("生效日期不能晚于当前日期;", "ImportChargePersonValidator_5", "hrmp-hrpi-opplugin"));
            }

            if (!HRStringUtils.isEmpty(dy.getString("adminorg.id")) && !HRStringUtils.isEmpty(dy.getString("chargeperson.id"))) {
                // chargeperson is set by setValue inside filter, so a row where filter chose no
                // record is compared only if the field already held a value. Example: two rows for
                // organization 10 that both resolve to record 55 build "10_55", and the second row
                // is flagged.
                if (!repeatSet.add(dy.getString("adminorg.id") + '_' + dy.getString("chargeperson.id"))) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("行政组织、负责人的组合值重复，请至少修改一项;", "ImportChargePersonValidator_4", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }

    private void checkPermOrg(ExtendedDataEntity dataEntity) {
        // Skips the lookups when both sources grant every organization.
        if (this.hrPermOrg.hasAllOrgPerm() && this.permResult.isHasAllOrgPerm()) {
            return;
        } else {
            Long orgId = dataEntity.getDataEntity().getLong("adminorg.id");
            Long org = dataEntity.getDataEntity().getLong("adminorg.org.id");
            boolean flag = true;
            // The platform result is checked against the owning org of the admin org, while
            // permResult is checked against the admin org itself.
            if (!this.hrPermOrg.hasAllOrgPerm() && !this.hrPermOrg.getHasPermOrgs().contains(org)) {
                flag = false;
            }

            // The flag && test stops the second lookup once the first has already failed.
            if (flag && !this.permResult.isHasAllOrgPerm() && !this.permResult.getHasPermOrgs().contains(orgId)) {
                flag = false;
            }

            if (!flag) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("行政组织不在用户权限范围内，请修改;",
                                "ImportChargePersonValidator_1",
                                "hrmp-hrpi-opplugin"));
            }
        }

    }

    private void filter(List<DynamicObject> list, ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        long orgId = dy.getLong("adminorg.org.id");
        // Read for each row, using the owning org of the row's admin org, so rows from different
        // orgs can follow different rules.
        boolean chooseChargePersonParameter = SystemParamHelper.getChooseChargePersonParameter(orgId);
        // Covers both a missing map key (null) and an empty group.
        if (CollectionUtils.isEmpty(list)) {
            // 1.1 人员未在该行政组织任职且参数不允许选择其他任职，则直接报错
            if (!chooseChargePersonParameter) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("人员[{0}/{1}]没有任职在行政组织[{2}]上，无法设置为该组织的部门负责人;",
                                "ImportChargePersonValidator_0",
                                "hrmp-hrpi-opplugin",
                                dy.getString("person.number"),
                                dy.getString("person.name"),
                                dy.getString("adminorg.name")));
                return;
            }
            // 2.1 获取人员ID
            long personId = dy.getLong("person.id");
            // 2.2 查询该人员的任职信息
            DynamicObject[] depempDys = HRPIDepempRepository.queryDepempByPersonId(Collections.singleton(personId));
            LOGGER.info("1##personId={},depempDys.size={}", personId, depempDys.length);
            // 2.3 如果只有一条任职记录，则校验其任职部门权限，通过则设置为负责人
            if (HRArrayUtils.isNotEmpty(depempDys) && depempDys.length == 1) {
                long adminorgId = depempDys[0].getLong("adminorg.id");
                long org = depempDys[0].getLong("adminorg.org.id");
                // checkDepEmpPermOrg returns true when it has already added an error, so the
                // record is stored only on false.
                if (!checkDepEmpPermOrg(dataEntity, adminorgId, org)) {
                    setValue(dy, Arrays.asList(depempDys));
                }
            } else {
                // Gets the position, standard position and job ids filled on the row, and the name
                // of the last field that was filled.
                Map<String, Object> map = this.getPositionIds(dy);
                List<Long> idList = (List<Long>) map.get("id");
                // 2.4 任岗岗位/标准岗位/职位填写了不止一个，则报错
                if (idList.size() > 1) {
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("有且只需填写员工任岗岗位/标准岗位/职位中的一个;",
                                    "ImportChargePersonValidator_2",
                                    "hrmp-hrpi-opplugin"));
                    return;
                }
                // Each filterEmpDept call with id 0 returns the list unchanged, so only filled
                // fields narrow it. Example: three records, depadminorg 7 matches two, and
                // position 9 matches one of those, which leaves one record.
                list = Arrays.asList(depempDys);
                // 2.5 根据任岗岗位比较记录
                list = this.filterEmpDept(list, dy.getLong("position.id"), "position.id");
                // 2.5 根据标准岗位比较记录
                list = this.filterEmpDept(list, dy.getLong("stdposition.id"), "stdposition.id");
                // 2.5 根据职位比较记录
                list = this.filterEmpDept(list, dy.getLong("job.id"), "stdposition.job.id");
                // 2.5 根据任职部门比较记录
                list = this.filterEmpDept(list, dy.getLong("depadminorg.id"), "adminorg.id");

                // Both zero matches and several matches end here.
                if (list.size() != 1) {
                    // 2.6 记录数不为1才报错
                    if (idList.size() == 0) {
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("人员[{0}/{1}]有多个任职，请填写其任职部门以及任岗岗位/标准岗位/职位;",
                                        "ImportChargePersonValidator_7",
                                        "hrmp-hrpi-opplugin",
                                        dy.getString("person.number"),
                                        dy.getString("person.name")));
                    } else {
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("人员[{0}/{1}]未在部门[{2}]任岗[{3}]，请重新填写;",
                                        "ImportChargePersonValidator_8",
                                        "hrmp-hrpi-opplugin",
                                        dy.getString("person.number"),
                                        dy.getString("person.name"),
                                        dy.getString(dy.getLong("depadminorg.id") == 0L ? "adminorg.name" : "depadminorg.name"),
                                        dy.getString(map.get("name") + ".name")));
                    }
                    return;
                }
                LOGGER.info("2##personId={},list.size={}", personId, list.size());
                // 2.7 过滤后只有一条记录，则校验其任职部门权限，通过则设置为负责人
                long adminorgId = list.get(0).getLong("adminorg.id");
                long org = list.get(0).getLong("adminorg.org.id");
                if (!checkDepEmpPermOrg(dataEntity, adminorgId, org)) {
                    setValue(dy, list);
                }
            }
        } else {
            // Records already lie in the row's admin org, which checkPermOrg has checked, so the
            // department filter is not applied in this branch.
            LOGGER.info("3##list.size={}", list.size());
            // 1.2 人员有任职信息，则判断其记录数量，如果记录数量为1则直接取值
            if (list.size() == 1) {
                long adminorgId = list.get(0).getLong("adminorg.id");
                long org = list.get(0).getLong("adminorg.org.id");
                if (!checkDepEmpPermOrg(dataEntity, adminorgId, org)) {
                    setValue(dy, list);
                }
                return;
            }

            // Same narrowing as the other branch but without depadminorg.
            Map<String, Object> map = this.getPositionIds(dy);
            List<Long> idList = (List<Long>) map.get("id");
            // 任岗岗位/标准岗位/职位填写了不止一个，则报错
            if (idList.size() > 1) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("有且只需填写员工任岗岗位/标准岗位/职位中的一个;",
                                "ImportChargePersonValidator_2",
                                "hrmp-hrpi-opplugin"));
                return;
            }
            // 1.2 根据任岗岗位比较记录
            list = this.filterEmpDept(list, dy.getLong("position.id"), "position.id");
            // 1.2 根据标准岗位比较记录
            list = this.filterEmpDept(list, dy.getLong("stdposition.id"), "stdposition.id");
            // 1.2 根据职位比较记录
            list = this.filterEmpDept(list, dy.getLong("job.id"), "stdposition.job.id");

            if (list.size() != 1) {
                // 1.3 记录数不为1才报错
                if (idList.size() == 0) {
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("人员[{0}/{1}]在本部门有多个任职，请填写其任岗岗位/标准岗位/职位;",
                                    "ImportChargePersonValidator_3",
                                    "hrmp-hrpi-opplugin",
                                    dy.getString("person.number"),
                                    dy.getString("person.name")));
                } else {
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("人员[{0}/{1}]未在本部门任岗[{2}]，请重新填写任岗岗位/标准岗位/职位;",
                                    "ImportChargePersonValidator_6",
                                    "hrmp-hrpi-opplugin",
                                    dy.getString("person.number"),
                                    dy.getString("person.name"),
                                    dy.getString(map.get("name") + ".name")));
                }
                return;
            }
            this.setValue(dy, list);
        }
    }

    /**
     * Stores the first record of the list both as chargeperson and as a new entry appended to the
     * mulperson collection, with fbasedataid pointing at it. Callers pass a list that holds
     * exactly one record, and each row reaches this at most once per validate.
     */
    private void setValue(DynamicObject dy, List<DynamicObject> list) {
        dy.set("chargeperson", list.get(0));
        DynamicObjectCollection collection = dy.getDynamicObjectCollection("mulperson");
        DynamicObject changeOperateObj = new DynamicObject(collection.getDynamicObjectType());
        changeOperateObj.set("fbasedataid", list.get(0));
        collection.add(changeOperateObj);
    }

    private List<DynamicObject> filterEmpDept(List<DynamicObject> list, long id, String propertyName) {
        // Zero means the field was not filled; the list is then returned without filtering.
        if (id != 0) {
            list = list.stream().filter(deptEmpDy -> deptEmpDy.getLong(propertyName) == id).collect(Collectors.toList());
        }
        return list;
    }

    /**
     * 收集已填写的任岗岗位/标准岗位/职位ID，name为最后一个已填写的属性名
     */
    private Map<String, Object> getPositionIds(DynamicObject dy) {
        // Example: position and job filled gives id [position id, job id] and name "job"; nothing
        // filled gives an empty list and name null.
        Map<String, Object> map = new HashMap<>(3);
        List<Long> idList = Lists.newArrayListWithCapacity(3);
        long id = dy.getLong("position.id");
        map.put("id", idList);
        String property = null;
        if (id != 0) {
            idList.add(id);
            property = "position";
        }
        id = dy.getLong("stdposition.id");
        if (id != 0) {
            idList.add(id);
            property = "stdposition";
        }
        id = dy.getLong("job.id");
        if (id != 0) {
            idList.add(id);
            property = "job";
        }
        map.put("name", property);
        return map;
    }

    /**
     * 按行政组织和人员查询任职记录，并加载当前用户的组织权限
     */
    private void initData(ExtendedDataEntity[] dataEntities) {
        // Sets drop repeated ids, so rows that share an organization or person add only one entry
        // to the query.
        Set<Long> orgIdSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        Set<Long> personIdSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            orgIdSet.add(dy.getLong("adminorg.id"));
            personIdSet.add(dy.getLong("person.id"));
        }

        // One query for all organizations and all persons; it can return pairs that no row uses,
        // but validate looks up only the keys its rows build.
        DynamicObject[] chargePersonDys = HRPIDepempRepository.queryByOrgAndPersonId(orgIdSet, personIdSet);

        // The char '_' here and the string "_" in validate produce the same key text.
        this.chargePersonMap =
                Arrays.stream(chargePersonDys).collect(
                        Collectors.groupingBy(chargePersonDy -> chargePersonDy.getString("adminorg.id") + '_' + chargePersonDy.getString("person.id"))
                );
        // Loads the organizations the current user may access through the platform permission
        // service, with the app, entity and permission arguments fixed as shown.
        this.hrPermOrg = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "21", "homs", "homs_adminorgdetail", "47150e89000000ac", false);
        // Loads the admin organizations the current user is authorized for from a separate HR
        // service; the result is cast to AuthorizedOrgResult.
        this.permResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                new Object[]{RequestContext.get().getCurrUserId(), "homs", "homs_adminorgdetail", "47150e89000000ac", "boid"});

    }

    /**
     * Applies the same two-source rule as checkPermOrg, but to the department of the chosen
     * employment record. It returns true only when it has added an error, and callers then skip
     * setValue.
     */
    private boolean checkDepEmpPermOrg(ExtendedDataEntity dataEntity, long adminorgId, long orgId) {
        DynamicObject dy = dataEntity.getDataEntity();
        if (this.hrPermOrg.hasAllOrgPerm() && this.permResult.isHasAllOrgPerm()) {
            return false;
        } else {
            boolean flag = true;
            if (!this.hrPermOrg.hasAllOrgPerm() && !this.hrPermOrg.getHasPermOrgs().contains(orgId)) {
                flag = false;
            }

            // Runs only if the owning-org check passed, so at most one error is added per call.
            if (flag && !this.permResult.isHasAllOrgPerm() && !this.permResult.getHasPermOrgs().contains(adminorgId)) {
                flag = false;
            }

            if (!flag) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("人员[{0}/{1}]任职部门不在用户权限内，您无权设置该员工为部门负责人。",
                                "ImportChargePersonValidator_9",
                                "hrmp-hrpi-opplugin",
                                dy.getString("person.number"),
                                dy.getString("person.name")));
                return true;
            }
        }
        return false;
    }
}
