/* Stand-in for the host's database layer: the operations every DAO offers. */
package com.torneno.common.persistence;

import java.io.Serializable;
import java.util.Set;

public interface GenericDao<T, ID extends Serializable> {
    ID create(T entity);

    void update(T entity);

    void delete(Set<ID> ids);

    T get(ID id);
}
