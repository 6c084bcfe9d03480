/* Stand-in for the host's database layer: builds the Hibernate DAO beside each DAO interface. */
package com.torneno.common.config;

import com.torneno.rdbms.hb.DaoContext;

public class AppianPersistenceDaoProvider {
    private final DaoContext daoContext;

    public AppianPersistenceDaoProvider(DaoContext daoContext) {
        this.daoContext = daoContext;
    }

    /**
     * An instance of the class named as the interface with "HbImpl" added, in the same package.
     */
    public <T> T getDao(Class<T> daoInterface) {
        try {
            return daoInterface.cast(Class.forName(daoInterface.getName() + "HbImpl")
                    .getConstructor(DaoContext.class).newInstance(daoContext));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No Hibernate DAO for " + daoInterface.getName(), e);
        }
    }
}
