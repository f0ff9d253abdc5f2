// Stand-in for the Kafka library's interface of the same name (no registry serves that library).
package com.appian.kafka;

import java.util.Map;

public interface TopicConfiguration {
    String getTopicName();

    Map<String, String> getTopicConfigurationMap();
}
