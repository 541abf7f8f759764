/*
 * Handles one business record or a batch; the past.data.store property picks the implementation.
 */
package com.valdanix.past.data.service;

import com.valdanix.past.data.api.dto.BusinessData;

import java.util.List;

public interface IPastDataService {

	void process(BusinessData data);

	void process(List<BusinessData> dataList);
}
