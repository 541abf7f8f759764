package com.valdanix.util.mongo;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleMongoRepository;

/**
 * Stub of the maker's repository base class: runs BaseMongoRepository's queries through
 * MongoOperations.
 */
public class BaseMongoRepositoryImpl<T, ID> extends SimpleMongoRepository<T, ID> implements BaseMongoRepository<T, ID> {

	private final MongoEntityInformation<T, ID> entityInformation;

	private final MongoOperations mongoOperations;

	public BaseMongoRepositoryImpl(MongoEntityInformation<T, ID> entityInformation, MongoOperations mongoOperations) {
		super(entityInformation, mongoOperations);
		this.entityInformation = entityInformation;
		this.mongoOperations = mongoOperations;
	}

	@Override
	public T findOne(Query query) {
		return mongoOperations.findOne(query, entityInformation.getJavaType(), entityInformation.getCollectionName());
	}

}
