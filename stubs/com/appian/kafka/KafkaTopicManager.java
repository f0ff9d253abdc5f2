// Stand-in for the Kafka library's KafkaTopicManager (no registry serves that library, and no Kafka server runs here):
// an in-memory broker. Each configured topic is a queue of the messages' bytes; each registered consumer takes them
// in batches on a daemon thread of its own.
package com.appian.kafka;

import com.google.common.collect.Maps;
import com.torneno.common.monitoring.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaTopicManager {
    private static final Logger LOG = LoggerFactory.getLogger(KafkaTopicManager.class);

    private final Map<String, RegisteredKafkaTopic<?>> registeredTopics;
    private final Map<String, BlockingQueue<QueuedMessage>> topics = new HashMap<>();

    private record QueuedMessage(byte[] value, Stopwatch sinceSent) {}

    public KafkaTopicManager(List<RegisteredKafkaTopic<?>> registeredKafkaTopics, List<TopicConfiguration> topicConfigurations) {
        registeredTopics = Maps.uniqueIndex(registeredKafkaTopics, RegisteredKafkaTopic::getTopicName);
        for (TopicConfiguration topicConfiguration : topicConfigurations) {
            topics.put(topicConfiguration.getTopicName(), new LinkedBlockingQueue<>());
            LOG.info("Created topic {} with configuration {}", topicConfiguration.getTopicName(),
                topicConfiguration.getTopicConfigurationMap());
        }
    }

    public <T> void sendMessage(T message, String topicName) throws Exception {
        byte[] value = this.<T>handler(topicName).toKafkaMessageValue(message);
        topics.get(topicName).add(new QueuedMessage(value, new Stopwatch()));
    }

    public <T> void registerQueueConsumer(String topicName, String name, int batchSize, Supplier<Long> highWaterMarkQueueSize,
        Supplier<Double> highWaterMarkTimeSec, KafkaMetricsCollector metricsCollector, KafkaConsumerProcessor<T> processor,
        String consumerGroup) {
        KafkaMessageHandler<T> handler = handler(topicName);
        BlockingQueue<QueuedMessage> topic = topics.get(topicName);
        Thread consumer = new Thread(() -> {
            while (true) {
                List<QueuedMessage> batch = new ArrayList<>();
                try {
                    batch.add(topic.take());
                } catch (InterruptedException e) {
                    return;
                }
                topic.drainTo(batch, batchSize - 1);
                Stopwatch processing = new Stopwatch();
                metricsCollector.recordNumberInQueueMetric(topic.size(), topicName);
                if (topic.size() > highWaterMarkQueueSize.get()) {
                    LOG.warn("{} messages wait in topic {}", topic.size(), topicName);
                }
                List<T> messages = new ArrayList<>();
                try {
                    for (QueuedMessage queuedMessage : batch) {
                        messages.add(handler.fromKafkaMessageValue(queuedMessage.value()));
                    }
                    processor.processMessages(messages);
                } catch (Exception e) {
                    LOG.error("Consumer " + name + " of group " + consumerGroup + " failed on topic " + topicName, e);
                    processor.onDeadLetteringDataItems(messages);
                    metricsCollector.incrementConsumerRecreation(topicName);
                }
                double seconds = metricsCollector.recordCurrentTimeSpentProcessing(processing, topicName);
                if (seconds > highWaterMarkTimeSec.get()) {
                    LOG.warn("Consumer {} spent {} s on a batch of topic {}", name, seconds, topicName);
                }
                batch.forEach(queuedMessage -> metricsCollector.recordLatency(queuedMessage.sinceSent(), topicName));
            }
        }, consumerGroup + "-" + name);
        consumer.setDaemon(true);
        consumer.start();
    }

    @SuppressWarnings("unchecked")
    private <T> KafkaMessageHandler<T> handler(String topicName) {
        if (!topics.containsKey(topicName) || !registeredTopics.containsKey(topicName)) {
            throw new IllegalArgumentException("Unknown topic: " + topicName);
        }
        return (KafkaMessageHandler<T>) registeredTopics.get(topicName).getMessageHandler();
    }
}
