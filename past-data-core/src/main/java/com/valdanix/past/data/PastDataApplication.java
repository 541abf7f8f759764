/*
 * Boots the Spring application context for the past-data service from this class's main method.
 */
package com.valdanix.past.data;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;

@VortexApplication
public class PastDataApplication {
    public static void main(String[] args) {
        SpringApplication.run(PastDataApplication.class, args);
    }
}
