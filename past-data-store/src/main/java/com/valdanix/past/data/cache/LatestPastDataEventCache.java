/*
 * Read-through cache of latest past-data records over ILatestPastDataEventDao, keyed by id. A miss
 * loads from the DAO, and an id the DAO lacks is cached as an empty event holding only the id, so
 * repeated lookups stay off the database. findById hides such placeholders by returning null when
 * complete is null. Exists only alongside LatestPastDataServiceImpl.
 */
package com.valdanix.past.data.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.valdanix.past.data.dao.ILatestPastDataEventDao;
import com.valdanix.past.data.model.LatestPastDataEvent;
import com.valdanix.past.data.service.LatestPastDataServiceImpl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnBean(LatestPastDataServiceImpl.class)
public class LatestPastDataEventCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(LatestPastDataEventCache.class);

	@Autowired
	private ILatestPastDataEventDao latestPastDataEventDao;

	/**
	 * Entries expire 30 seconds after their last write and at most 200000 are held; an expired or
	 * evicted id is reloaded on the next get.
	 */
	private LoadingCache<String, LatestPastDataEvent> cache = CacheBuilder.newBuilder()
			.expireAfterWrite(30, TimeUnit.SECONDS).concurrencyLevel(16).maximumSize(200000)
			.build(new CacheLoader<String, LatestPastDataEvent>() {
				@Override
				public LatestPastDataEvent load(String key) throws Exception {
					LatestPastDataEvent event = latestPastDataEventDao.findById(key);
					if (event == null) {
						event = new LatestPastDataEvent();
						event.setId(key);
						// 无记录的key需要进行缓存，否则穿透直接将请求打到数据库
						cache.put(event.getId(), event);
						LOGGER.debug("load no record. put empty event to cache. id:{}", key);
					}
					return event;
				}
			});

	public void save(LatestPastDataEvent event) {
		cache.put(event.getId(), event);
	}

	public LatestPastDataEvent findById(String id) {
		try {
			LatestPastDataEvent event = cache.get(id);
			if (event == null) {
				// 不应该出现
				LOGGER.warn("impossible result from cache. id:{}", id);
				return null;
			}
			if (event.getComplete() == null) {
				// 空记录
				return null;
			}
			return event;
		} catch (ExecutionException e) {
			// Loader failures are logged and reported as null, like an absent record.
			LOGGER.error(e.toString(), e);
		}
		return null;
	}

}
