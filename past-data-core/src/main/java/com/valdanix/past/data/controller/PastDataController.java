/*
 * Exposes two POST endpoints under device/data/pastdata: process takes one BusinessData, and
 * processBatch takes a JSON array. Each endpoint logs its body and returns the API service's
 * Result unchanged; the overloads are told apart by parameter type.
 */
package com.valdanix.past.data.controller;

import com.alibaba.fastjson.JSON;
import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.api.service.IPastDataApiService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * function: 补发数据处理
 */
@RestController
@RequestMapping("device/data/pastdata")
public class PastDataController {
    private static final Logger LOGGER = LoggerFactory.getLogger(PastDataController.class);

    @Autowired
    private IPastDataApiService apiService;

    @PostMapping(value = "process")
    public Result<?> process(@RequestBody BusinessData data){
        // The JSON string is built before the logger is called, so serialization costs time even
        // when debug logging is off.
        LOGGER.debug("process data[{}]", JSON.toJSONString(data));
        return apiService.process(data);
    }

    @PostMapping(value = "processBatch")
    public Result<?> process(@RequestBody List<BusinessData> data){
        LOGGER.debug("processBatch data[{}]", JSON.toJSONString(data));
        return apiService.process(data);
    }
}
