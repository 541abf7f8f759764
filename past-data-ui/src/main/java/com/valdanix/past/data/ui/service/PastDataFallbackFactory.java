/*
 * Builds a substitute IPastDataFeignClient once a remote call fails: create logs the failure
 * cause, then answers both process overloads with the inherited default result for that cause.
 */
package com.valdanix.past.data.ui.service;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;

import java.util.List;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class PastDataFallbackFactory  extends AbstractFallbackFactory implements FallbackFactory<IPastDataFeignClient> {
    @Override
    public IPastDataFeignClient create(Throwable cause) {
        logger.error("create error "+cause.getMessage(),cause);
        // A new anonymous client is built per failure, so each one captures its own cause.
        return new IPastDataFeignClient() {
            @Override
            public Result process(BusinessData entity) {
                return getDefaultResult(cause);
            }

            @Override
            public Result process(List<BusinessData> entityList) {
                return getDefaultResult(cause);
            }
        };
    }

}
