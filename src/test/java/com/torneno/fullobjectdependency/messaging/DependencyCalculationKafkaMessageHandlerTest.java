/*
 * Checks the Transit MessagePack encoding of dependency tokens: a token survives the trip to bytes
 * and back, and bytes written in a shorter two-field form still decode, with defaults for the
 * missing fields.
 */
package com.torneno.fullobjectdependency.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cognitect.transit.TransitFactory;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class DependencyCalculationKafkaMessageHandlerTest {
    private final DependencyCalculationKafkaMessageHandler handler = new DependencyCalculationKafkaMessageHandler();

    @Test
    void tokenGoesToBytesAndBackEqual() throws Exception {
        DependencyCalculationMessageToken token = new DependencyCalculationMessageToken("r1", 5L,
            DependencyCalculationMessageType.DELETE, ImmutableList.of("i1", "c1"));

        assertEquals(token, handler.fromKafkaMessageValue(handler.toKafkaMessageValue(token)));
    }

    @Test
    void olderMessageHoldingOnlyUuidAndTypeIdReadsAsUpsertWithNoImpactedUuids() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes with a marshaller whose rep emits only the uuid and the type id, so the DELETE
        // type and the dt1 uuid of the written token never reach the bytes.
        TransitFactory.writer(TransitFactory.Format.MSGPACK, out, ImmutableMap.of(DependencyCalculationMessageToken.class,
            new DependencyCalculationMessageTransitMarshaller() {
                @Override
                public List rep(DependencyCalculationMessageToken o) {
                    return ImmutableList.of(o.getObjectUuid(), o.getObjectTypeId());
                }
            })).write(new DependencyCalculationMessageToken("ds1", 3L, DependencyCalculationMessageType.DELETE, ImmutableList.of("dt1")));

        // The missing fields come back as UPSERT and an empty list, not null.
        assertEquals(new DependencyCalculationMessageToken("ds1", 3L, DependencyCalculationMessageType.UPSERT, ImmutableList.of()),
            handler.fromKafkaMessageValue(out.toByteArray()));
    }
}
