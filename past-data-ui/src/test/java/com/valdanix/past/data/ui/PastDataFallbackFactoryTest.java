/*
 * Points the discovery entry for past-data at a free port where nothing listens. It checks that
 * both client calls come back as an API_ERROR Result instead of throwing.
 */
package com.valdanix.past.data.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.valdanix.dto.Result;
import com.valdanix.platform.error.ErrorCode;
import com.valdanix.past.data.ui.service.IPastDataFeignClient;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.TestSocketUtils;

/**
 * When nothing listens at past-data's address, the fallback answers API_ERROR.
 */
@SpringBootTest(classes = PastDataClientExample.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class PastDataFallbackFactoryTest {

	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) {
		// The port is free when chosen and nothing here binds it, so connections to it are
		// refused.
		registry.add("spring.cloud.discovery.client.simple.instances.past-data[0].uri",
				() -> "http://127.0.0.1:" + TestSocketUtils.findAvailableTcpPort());
	}

	@Autowired
	IPastDataFeignClient client;

	@Test
	void unreachableServiceAnswersApiError() {
		// The expected start of each message: the API_ERROR template formatted with an empty
		// argument.
		String prefix = String.format(ErrorCode.API_ERROR.getMessage(), "");
		// The timestamp 1000 does not matter, because no request reaches a server.
		for (Result<?> result : List.of(client.process(PastDataClientExample.record(1000L)),
				client.process(List.of(PastDataClientExample.record(1000L))))) {
			assertThat(result.getCode()).isEqualTo(ErrorCode.API_ERROR.getCode());
			assertThat(result.getMessage()).startsWith(prefix).contains("Connection refused");
		}
	}

}
