package com.valdanix.util.mongo;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * Stub of the maker's repository setup: the repositories under com.valdanix get
 * BaseMongoRepositoryImpl as their base class.
 */
@Configuration
@EnableMongoRepositories(basePackages = "com.valdanix", repositoryBaseClass = BaseMongoRepositoryImpl.class)
public class BaseMongoRepositoryConfig {
}
