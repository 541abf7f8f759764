/*
 * Mongo repository for PastDataEvent documents with String ids.
 */
package com.valdanix.past.data.dao;

import com.valdanix.past.data.model.PastDataEvent;
import com.valdanix.util.mongo.BaseMongoRepository;

public interface PastDataEventDao extends BaseMongoRepository<PastDataEvent, String> {
}
