/*
 * Shared setup for the deploy tests. It starts the application on a random HTTP port and a free
 * Dubbo port, points it at an in-JVM MongoDB server and replaces the MPS service with a Mockito
 * mock. Helpers build records and post them to the REST endpoints, returning only the Result code.
 */
package com.valdanix.past.data.deploy;

import com.valdanix.dto.Result;
import com.valdanix.mps.api.service.IMpsApiService;
import com.valdanix.past.data.api.dto.BusinessData;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.util.TestSocketUtils;

/**
 * The assembled service on a random HTTP port and a free Dubbo port, against a MongoDB stand-in in
 * this JVM, with MPS mocked.
 */
@SpringBootTest(classes = PastDataApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class PastDataTestBase {

	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Started once per JVM and shared by every test class, including VortexStartTest.
	 */
	static final InetSocketAddress MONGO = new MongoServer(new MemoryBackend()).bind();

	static final int DUBBO_PORT = TestSocketUtils.findAvailableTcpPort();

	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) {
		registry.add("spring.data.mongodb.uri", () -> "mongodb://127.0.0.1:" + MONGO.getPort() + "/past-data");
		registry.add("dubbo.protocol.port", () -> DUBBO_PORT);
	}

	@MockitoBean
	IMpsApiService mps;

	@Autowired
	TestRestTemplate rest;

	@Autowired
	MongoTemplate mongo;

	static BusinessData record(String deviceType, String deviceCode, Long timestamp) {
		BusinessData data = new BusinessData();
		data.setDeviceType(deviceType);
		data.setDeviceCode(deviceCode);
		// Every record has type "X", so event ids end in "-X" and tags read "PAST_X".
		data.setType("X");
		data.setTimestamp(timestamp);
		return data;
	}

	int post(String path, Object body) {
		return rest.postForObject("/device/data/pastdata/" + path, body, Result.class).getCode();
	}

}
