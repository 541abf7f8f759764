/*
 * Starts a non-web Spring Boot context, takes the IPastDataFeignClient bean and makes two calls: a
 * single record from yesterday, then a one-element list holding a record from now. Each Result is
 * printed as JSON. Passing a List selects the client's batch overload.
 */
package com.valdanix.past.data.ui;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.ui.service.IPastDataFeignClient;

import java.util.List;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example caller: sends one record of yesterday and a list with a record of today through
 * IPastDataFeignClient to the past-data service listed in application.yml, and prints each Result.
 */
@SpringBootApplication
public class PastDataClientExample {

	public static void main(String[] args) throws Exception {
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(PastDataClientExample.class)
				.web(WebApplicationType.NONE).run(args)) {
			IPastDataFeignClient client = context.getBean(IPastDataFeignClient.class);
			ObjectMapper json = new ObjectMapper();
			long now = System.currentTimeMillis();
			System.out.println("process: " + json.writeValueAsString(client.process(record(now - 24 * 3600 * 1000L))));
			// Labelled processBatch because the List argument goes to the batch path, as
			// PastDataFeignClientTest checks.
			System.out.println("processBatch: " + json.writeValueAsString(client.process(List.of(record(now)))));
		}
	}

	/**
	 * Fixed device ABCDE/123 and type X, so only the timestamp varies. The other ui tests reuse
	 * this builder.
	 */
	static BusinessData record(long timestamp) {
		BusinessData data = new BusinessData();
		data.setDeviceType("ABCDE");
		data.setDeviceCode("123");
		data.setType("X");
		data.setTimestamp(timestamp);
		return data;
	}

}
