package com.valdanix.past.data.ui.service;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.api.service.IPastDataApiService;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * @Description: 历史数据服务 feign 客户端
 */
@FeignClient(name = "${feign.service.pastData:past-data}", path = "device/data/pastdata", fallbackFactory = PastDataFallbackFactory.class)
public interface IPastDataFeignClient extends IPastDataApiService {

    /**
     * 单条数据处理
     */
    @PostMapping("process")
    public Result<?> process(@RequestBody BusinessData businessData);

    /**
     * 批量数据处理
     */
    @PostMapping("processBatch")
    public Result<?> process(@RequestBody List<BusinessData> businessDatas);
}
