/*
 * Declares the single entry point for handling one incoming business data record.
 */
package com.valdanix.past.data.service;

import com.valdanix.past.data.api.dto.BusinessData;

public interface IPastDataService {

    void process(BusinessData businessData);

}
