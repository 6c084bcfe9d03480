/*
 * Stand-in for the host's database layer: the GenericDao operations done with the session of the
 * current transaction, on the entity named by the first type argument.
 */
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.GenericDao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.Set;

import org.hibernate.Session;

public abstract class GenericDaoHbImpl<T, ID extends Serializable> implements GenericDao<T, ID> {
    private final DaoContext daoContext;

    protected GenericDaoHbImpl(DaoContext daoContext) {
        this.daoContext = daoContext;
    }

    protected Session getSession() {
        return daoContext.getSessionFactory().getCurrentSession();
    }

    protected String getEntityName() {
        ParameterizedType daoType = (ParameterizedType) getClass().getGenericSuperclass();
        return daoType.getActualTypeArguments()[0].getTypeName();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ID create(T entity) {
        return (ID) getSession().save(getEntityName(), entity);
    }

    @Override
    public void update(T entity) {
        getSession().update(getEntityName(), entity);
    }

    @Override
    public void delete(Set<ID> ids) {
        for (ID id : ids) {
            T entity = get(id);
            if (entity != null) {
                getSession().delete(getEntityName(), entity);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(ID id) {
        return (T) getSession().get(getEntityName(), id);
    }
}
