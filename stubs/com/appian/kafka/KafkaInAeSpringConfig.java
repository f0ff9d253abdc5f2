// Stand-in for the Kafka library's Spring configuration (no registry serves that library):
// its KafkaTopicManager keeps the topics in memory instead of on a Kafka server.
package com.appian.kafka;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KafkaInAeSpringConfig {

    @Bean
    public KafkaTopicManager kafkaTopicManager(List<RegisteredKafkaTopic<?>> registeredKafkaTopics,
        List<TopicConfiguration> topicConfigurations) {
        return new KafkaTopicManager(registeredKafkaTopics, topicConfigurations);
    }
}
