// Stand-in for the Kafka library's interface of the same name (no registry serves that library).
package com.appian.kafka;

import java.util.List;

public interface KafkaConsumerProcessor<T> {
    int processMessages(List<T> messages);

    void onDeadLetteringDataItems(List<T> dataItems);
}
