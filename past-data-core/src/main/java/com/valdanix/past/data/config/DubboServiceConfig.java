/*
 * Pulls the bean definitions in classpath dubbo-provider.xml into the Spring context.
 */
package com.valdanix.past.data.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource("classpath:dubbo-provider.xml")
public class DubboServiceConfig {
}
