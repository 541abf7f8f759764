/*
 * Starts the core module's PastDataApplication on its own, with a free HTTP port, a free Dubbo
 * port and a separate vortex database on the shared MongoDB server. It checks that a past record
 * sent through the IPastDataApiService bean lands in the latest store.
 */
package com.valdanix.past.data.deploy;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.valdanix.dto.Result;
import com.valdanix.past.data.api.service.IPastDataApiService;
import com.valdanix.past.data.model.LatestPastDataEvent;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.util.TestSocketUtils;

/**
 * The core module's start (@VortexApplication) runs the same service as the deploy start.
 */
class VortexStartTest {

	@Test
	void vortexStartServesTheLatestStore() {
		// Fully qualified because the deploy package has its own PastDataApplication.
		// Try-with-resources closes this context when the test ends.
		try (ConfigurableApplicationContext context = SpringApplication.run(com.valdanix.past.data.PastDataApplication.class,
				"--server.port=0", "--dubbo.protocol.port=" + TestSocketUtils.findAvailableTcpPort(),
				"--spring.data.mongodb.uri=mongodb://127.0.0.1:" + PastDataTestBase.MONGO.getPort() + "/vortex")) {
			IPastDataApiService api = context.getBean(IPastDataApiService.class);
			long yesterday = System.currentTimeMillis() - PastDataTestBase.DAY;
			assertThat(api.process(PastDataTestBase.record("VWXYZ", "1", yesterday)).getCode()).isEqualTo(Result.SUCCESS);
			MongoTemplate mongo = context.getBean(MongoTemplate.class);
			await().until(() -> mongo.findById("VWXYZ1-X", LatestPastDataEvent.class) != null);
		}
	}

}
