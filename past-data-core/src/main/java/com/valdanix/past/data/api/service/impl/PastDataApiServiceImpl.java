/*
 * Wraps the past-data service behind the API interface: any exception becomes a failed Result, and
 * a normal return becomes a success.
 */
package com.valdanix.past.data.api.service.impl;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.api.service.IPastDataApiService;
import com.valdanix.past.data.service.PastDataService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PastDataApiServiceImpl implements IPastDataApiService {

    @Autowired
    private PastDataService pastDataService;

    @Override
    public Result<?> process(BusinessData data) {
        try {
            pastDataService.process(data);
            return Result.newSuccess();
        } catch (Exception e) {
            return Result.newFaild();
        }
    }

    @Override
    public Result<?> process(List<BusinessData> data) {
        try {
            // This call only queues the batch, so success means it was accepted for background
            // work; errors on single items and a full pool occur later and never reach this
            // result.
            pastDataService.putToQueueBatch(data);
            return Result.newSuccess();
        } catch (Exception e) {
            return Result.newFaild();
        }
    }
}
