package com.valdanix.past.data.ui.service;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;

import feign.hystrix.FallbackFactory;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * @Description: fallback
 */
@Component
public class PastDataFallbackFactory extends AbstractFallbackFactory
        implements FallbackFactory<IPastDataFeignClient> {

    @Override
    public IPastDataFeignClient create(Throwable cause) {
        logger.error("create error " + cause.getMessage(), cause);
        // Each create call yields a new anonymous client bound to that cause, so every fallback
        // response reports the failure that triggered it.
        return new IPastDataFeignClient() {

            @Override
            public Result process(BusinessData businessData) {
                return getDefaultResult(cause);
            }

            @Override
            public Result process(List<BusinessData> businessDatas) {
                return getDefaultResult(cause);
            }
        };
    }
}
