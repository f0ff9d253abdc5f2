/*
 * Converts dependency-calculation tokens to and from Kafka message bytes, using Transit in
 * MessagePack format. Writing finds the marshaller by the token's class, and reading finds it by
 * the tag string the marshaller writes. Both maps must use the same marshaller and tag for a round
 * trip to give back a token.
 */
package com.torneno.fullobjectdependency.messaging;

import com.appian.kafka.KafkaMessageHandler;
import com.cognitect.transit.ReadHandler;
import com.cognitect.transit.Reader;
import com.cognitect.transit.TransitFactory;
import com.cognitect.transit.WriteHandler;
import com.cognitect.transit.Writer;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

public class DependencyCalculationKafkaMessageHandler implements KafkaMessageHandler<DependencyCalculationMessageToken> {
    @Override
    public byte[] toKafkaMessageValue(DependencyCalculationMessageToken obj) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call builds a new writer over a new buffer, so no message state is kept between
        // calls.
        Writer<Object> writer = TransitFactory.writer(TransitFactory.Format.MSGPACK, out, getWriteHandlers());
        writer.write(obj);

        return out.toByteArray();
    }

    @Override
    public DependencyCalculationMessageToken fromKafkaMessageValue(byte[] value) throws Exception {
        // Reads one Transit value from the bytes and returns it as a token. The stream is closed
        // by try-with-resources.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(value)) {
            Reader reader = TransitFactory.reader(TransitFactory.Format.MSGPACK, inputStream, getReadHandlers());
            return reader.read();
        }
    }

    public Class<?> getSupportedMessageType() {
        return DependencyCalculationMessageToken.class;
    }

    /**
     * Create and return the WriteHandlers to serialize messages.
     */
    protected Map<Class, WriteHandler<?, ?>> getWriteHandlers() {
        // A new marshaller is created on each call and is keyed by the token class.
        return ImmutableMap.of(DependencyCalculationMessageToken.class, new DependencyCalculationMessageTransitMarshaller());
    }

    /**
     * Create and return the ReadHandlers to deserialize messages.
     */
    protected Map<String, ReadHandler<?, ?>> getReadHandlers() {
        // The key is the tag written by the marshaller's tag method. A value that carries any
        // other tag is not turned into a token by this map.
        return ImmutableMap.of(DependencyCalculationMessageTransitMarshaller.DEPENDENCY_CALCULATION_MESSAGE_TOKEN_TAG, new DependencyCalculationMessageTransitMarshaller());
    }
}
