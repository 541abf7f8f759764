/*
 * Mongo repository of LatestPastDataEvent documents keyed by a String id.
 */
package com.valdanix.past.data.dao;

import com.valdanix.past.data.model.LatestPastDataEvent;
import com.valdanix.util.mongo.BaseMongoRepository;

public interface IMongoLatestPastDataEventDao extends BaseMongoRepository<LatestPastDataEvent, String> {

}
