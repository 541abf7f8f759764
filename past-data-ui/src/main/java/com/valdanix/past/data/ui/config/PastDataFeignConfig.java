/*
 * Turns on Feign client scanning, so client interfaces in the service package become injectable
 * beans.
 */
package com.valdanix.past.data.ui.config;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableFeignClients(basePackages = "com.valdanix.past.data.ui.service")
public class PastDataFeignConfig {
}
