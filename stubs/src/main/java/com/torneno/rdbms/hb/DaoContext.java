/* Stand-in for the host's database layer: what a Hibernate DAO is built on. */
package com.torneno.rdbms.hb;

import org.hibernate.SessionFactory;

public class DaoContext {
    private final SessionFactory sessionFactory;

    public DaoContext(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
