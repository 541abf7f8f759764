/*
 * Implements ILatestPastDataEventDao on the Mongo repository. It times each save and lookup and
 * logs the cost in milliseconds, with the id and complete flag, at debug level. Exists only
 * alongside LatestPastDataServiceImpl.
 */
package com.valdanix.past.data.dao;

import com.valdanix.past.data.model.LatestPastDataEvent;
import com.valdanix.past.data.service.LatestPastDataServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnBean(LatestPastDataServiceImpl.class)
public class MongoLatestPastDataEventDaoImpl implements ILatestPastDataEventDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(MongoLatestPastDataEventDaoImpl.class);

	@Autowired
	private IMongoLatestPastDataEventDao dao;

	@Override
	public void save(LatestPastDataEvent event) {
		long time = System.currentTimeMillis();
		dao.save(event);
		LOGGER.debug("save past event to mongo. cost:{} {}:{}", System.currentTimeMillis() - time, event.getId(),
				event.getComplete());
	}

	@Override
	public LatestPastDataEvent findById(String id) {
		long time = System.currentTimeMillis();
		// An absent document becomes null, which the cache loader replaces with an empty
		// placeholder.
		LatestPastDataEvent event = dao.findById(id).orElse(null);
		if (event == null) {
			LOGGER.debug("not find past event from mongo. cost:{} id:{}", System.currentTimeMillis() - time, id);
		} else {
			LOGGER.debug("find past event from mongo. cost:{} {}:{}", System.currentTimeMillis() - time, id,
					event.getComplete());
		}
		return event;
	}

}
