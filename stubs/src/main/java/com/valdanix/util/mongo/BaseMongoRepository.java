package com.valdanix.util.mongo;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Stub of the maker's Mongo repository: a MongoRepository that also finds one document by query.
 */
@NoRepositoryBean
public interface BaseMongoRepository<T, ID> extends MongoRepository<T, ID> {

	/**
	 * The first document the query finds, in its sort order, or null.
	 */
	T findOne(Query query);

}
