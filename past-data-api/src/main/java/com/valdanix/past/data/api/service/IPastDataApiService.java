/*
 * Service contract that processes business data, either one record or a list, and returns a
 * wildcard-typed Result for each call.
 */
package com.valdanix.past.data.api.service;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;

import java.util.List;

public interface IPastDataApiService {
    Result<?> process(BusinessData businessData);

    Result<?> process(List<BusinessData> businessDataList);
}
