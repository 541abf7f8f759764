/*
 * Reads the ZooKeeper connect string from configuration and passes it to MPS.getService each time
 * the message publishing service is requested.
 */
package com.valdanix.past.data.config;

import com.valdanix.mps.MPS;
import com.valdanix.mps.service.IMsgPubService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PastConfig {

    @Value("${zookeeper.connectString}")
    private String zkConnectString;

    public IMsgPubService getMps() {
        return MPS.getService(zkConnectString);
    }

}
