// Stand-in for the Kafka library's interface of the same name (no registry serves that library).
package com.appian.kafka;

public interface KafkaMessageHandler<T> {
    byte[] toKafkaMessageValue(T message) throws Exception;

    T fromKafkaMessageValue(byte[] value) throws Exception;
}
