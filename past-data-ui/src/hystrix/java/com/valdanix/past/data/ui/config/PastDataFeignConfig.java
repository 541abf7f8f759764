package com.valdanix.past.data.ui.config;

import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

/**
 * service feign 配置
 * @Description: service feign 配置
 */
@EnableZuulProxy
@EnableHystrix
@EnableFeignClients(basePackages = { //
    "com.valdanix.past.data.ui.service"//
})
@Configuration
public class PastDataFeignConfig {

}
