/*
 * Shared base for Feign fallback factories, giving them a logger named after the concrete subclass
 * and a failure Result built for a given cause.
 */
package com.valdanix.past.data.ui.service;

import com.valdanix.dto.Result;
import com.valdanix.platform.error.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: fallback
 */
public abstract class AbstractFallbackFactory {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    protected Result getDefaultResult(Throwable cause) {
        // The API error message is used as a format pattern, with the cause's message as its only
        // argument.
        return Result.newFaild(ErrorCode.API_ERROR.getCode(), //
                String.format(ErrorCode.API_ERROR.getMessage(), cause.getMessage()));
    }
}
