package com.valdanix.past.data.deploy;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.ComponentScan;

/**
 * Component scanning covers all of com.valdanix, not just this deploy package, so beans in sibling
 * packages load.
 */
@SpringBootApplication
@ComponentScan(value = "com.valdanix")
@EnableDiscoveryClient
public class PastDataApplication {

	public static void main(String[] args){
		SpringApplication.run(PastDataApplication.class, args);
	}

}
