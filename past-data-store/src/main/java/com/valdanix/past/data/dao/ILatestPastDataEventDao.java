/*
 * Store for latest past-data records, looked up and written by id.
 */
package com.valdanix.past.data.dao;

import com.valdanix.past.data.model.LatestPastDataEvent;

public interface ILatestPastDataEventDao {

	void save(LatestPastDataEvent event);

	LatestPastDataEvent findById(String id);

}
