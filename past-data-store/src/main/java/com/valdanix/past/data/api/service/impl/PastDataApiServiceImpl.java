/*
 * Passes a single record or a batch to IPastDataService and turns the outcome into a Result:
 * success if the call returns, failure if it throws.
 */
package com.valdanix.past.data.api.service.impl;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.api.service.IPastDataApiService;
import com.valdanix.past.data.service.IPastDataService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PastDataApiServiceImpl implements IPastDataApiService {
	
	@Autowired
	private IPastDataService pastDataService;

	@Override
	public Result<?> process(BusinessData data) {
		// The exception is neither logged nor rethrown, so callers never see its cause.
		try {
			pastDataService.process(data);
			return Result.newSuccess();
		} catch (Exception e) {
			return Result.newFaild();
		}
	}
	
	@Override
	public Result<?> process(List<BusinessData> list) {
		try {
			pastDataService.process(list);
			return Result.newSuccess();
		} catch (Exception e) {
			return Result.newFaild();
		}
	}

}
