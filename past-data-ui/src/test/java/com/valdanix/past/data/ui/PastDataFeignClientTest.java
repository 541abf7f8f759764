/*
 * Starts this test's own web server on a fixed free port, registers that address as the past-data
 * service in simple discovery and serves both paths with a stub Endpoint. Each stub answers a
 * distinct failure code and echoes what it received. This lets the test tell which path each
 * client overload hit and confirm that the request body arrived intact.
 */
package com.valdanix.past.data.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.ui.service.IPastDataFeignClient;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.TestSocketUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The client calls the service named past-data, here an endpoint of this test's own context.
 */
@SpringBootTest(classes = { PastDataClientExample.class, PastDataFeignClientTest.Endpoint.class },
		webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class PastDataFeignClientTest {

	static final int PORT = TestSocketUtils.findAvailableTcpPort();

	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) {
		// DEFINED_PORT plus this property makes the server listen on PORT, the same port the
		// discovery entry names.
		registry.add("server.port", () -> PORT);
		registry.add("spring.cloud.discovery.client.simple.instances.past-data[0].uri", () -> "http://127.0.0.1:" + PORT);
	}

	@RestController
	@RequestMapping("device/data/pastdata")
	static class Endpoint {

		@PostMapping("process")
		Result<?> process(@RequestBody BusinessData data) {
			// Answers code 1 and a text of type, code and timestamp, e.g. "process ABCDE123 1000".
			return Result.newFaild(1, "process " + data.getDeviceType() + data.getDeviceCode() + " " + data.getTimestamp());
		}

		@PostMapping("processBatch")
		Result<?> process(@RequestBody List<BusinessData> list) {
			// Answers code 2 and the list size, so a two-record list gives "processBatch 2".
			return Result.newFaild(2, "processBatch " + list.size());
		}

	}

	@Autowired
	IPastDataFeignClient client;

	@Test
	void bothCallsReachTheServicePathsAndDecodeItsResult() {
		BusinessData data = PastDataClientExample.record(1000L);
		Result<?> single = client.process(data);
		assertThat(single.getCode()).isEqualTo(1);
		assertThat(single.getMessage()).isEqualTo("process ABCDE123 1000");
		Result<?> batch = client.process(List.of(data, data));
		assertThat(batch.getCode()).isEqualTo(2);
		assertThat(batch.getMessage()).isEqualTo("processBatch 2");
	}

}
