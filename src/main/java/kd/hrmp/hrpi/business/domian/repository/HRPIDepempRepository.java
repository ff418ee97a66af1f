/*
 * Reads hrpi_depemp employment records through BusinessDataServiceHelper.load. One query keeps the
 * records that match both an admin-org set and a person set, and the other keeps every record of
 * the given persons. Both queries share the property list in SELECT, so callers can read the same
 * fields from either result.
 */
package kd.hrmp.hrpi.business.domian.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 任职经历（hrpi_depemp）查询
 */
public class HRPIDepempRepository {
    private static final String ENTITY = "hrpi_depemp";
    /**
     * Callers can rely only on these dotted paths: the person, the admin org and its org, the
     * position, and the standard position with its job.
     */
    private static final String SELECT = "id,person.id,person.number,person.name,adminorg.id,adminorg.name,adminorg.org.id,"
            + "position.id,position.name,stdposition.id,stdposition.name,stdposition.job.id,stdposition.job.name";

    /** The records whose adminorg is in orgIds and whose person is in personIds. */
    public static DynamicObject[] queryByOrgAndPersonId(Set<Long> orgIds, Set<Long> personIds) {
        return BusinessDataServiceHelper.load(ENTITY, SELECT,
                new QFilter[]{new QFilter("adminorg.id", "in", orgIds), new QFilter("person.id", "in", personIds)});
    }

    /** All records of the given persons. */
    public static DynamicObject[] queryDepempByPersonId(Set<Long> personIds) {
        return BusinessDataServiceHelper.load(ENTITY, SELECT, new QFilter[]{new QFilter("person.id", "in", personIds)});
    }
}
