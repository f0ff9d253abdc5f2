// Stand-in for the Kafka library's interface of the same name (no registry serves that library).
package com.appian.kafka;

public interface RegisteredKafkaTopic<T> {
    String getTopicName();

    KafkaMessageHandler<T> getMessageHandler();
}
