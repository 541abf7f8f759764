/*
 * Writes latest past-data records to the database off the caller's thread. Each
 * SpringPastDataEvent is handled asynchronously, and its source is saved through
 * ILatestPastDataEventDao. Exists only alongside LatestPastDataServiceImpl.
 */
package com.valdanix.past.data.service;

import com.valdanix.past.data.dao.ILatestPastDataEventDao;
import com.valdanix.past.data.dto.SpringPastDataEvent;
import com.valdanix.past.data.model.LatestPastDataEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Service;

@Service
@EnableAsync
@ConditionalOnBean(LatestPastDataServiceImpl.class)
public class LatestPastDataSaveListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(LatestPastDataSaveListener.class);

	@Autowired
	private ILatestPastDataEventDao latestPastDataEventDao;

	@Async
	@EventListener(SpringPastDataEvent.class)
	public void saveToDb(SpringPastDataEvent event) {
		// The source is the same instance held in the cache, so the service can still change it
		// while this save runs.
		LatestPastDataEvent source = (LatestPastDataEvent) event.getSource();
		// Saves of the same record run one at a time, so the last one stores its latest state.
		synchronized (source) {
			latestPastDataEventDao.save(source);
		}
	}

}
