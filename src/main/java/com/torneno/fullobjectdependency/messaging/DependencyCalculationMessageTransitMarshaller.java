/*
 * Transit handler that writes a token as a four-element list under a fixed tag and reads such
 * lists back into tokens. The index constants fix the layout as UUID, type id, message type name
 * and impacted UUIDs, and rep and fromRep must keep that same order.
 */
package com.torneno.fullobjectdependency.messaging;

import com.cognitect.transit.ReadHandler;
import com.cognitect.transit.WriteHandler;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

public class DependencyCalculationMessageTransitMarshaller implements WriteHandler<DependencyCalculationMessageToken, List>, ReadHandler<DependencyCalculationMessageToken, List> {
    public static final String DEPENDENCY_CALCULATION_MESSAGE_TOKEN_TAG = "DEPENDENCY_CALCULATION_MESSAGE_TOKEN_TAG";
    private static final int UUID_INDEX = 0;
    private static final int TYPE_INDEX = 1;
    private static final int MESSAGE_TYPE_INDEX = 2;
    private static final int IMPACTED_UUIDS_INDEX = 3;

    @Override
    public String tag(DependencyCalculationMessageToken o) {
        return DEPENDENCY_CALCULATION_MESSAGE_TOKEN_TAG;
    }

    @Override
    public List rep(DependencyCalculationMessageToken o) {
        // Guava's ImmutableList.of rejects null elements, so a token with a null UUID cannot be
        // written. The message type is stored by enum name, and fromRep reads it back with
        // valueOf, so a renamed constant would no longer decode.
        return ImmutableList.of(o.getObjectUuid(), o.getObjectTypeId(), o.getMessageType().name(), o.getImpactedObjUuids());
    }

    @Override
    public String stringRep(DependencyCalculationMessageToken o) {
        // The string form is simply the token's toString output.
        return o.toString();
    }

    public WriteHandler getVerboseHandler() {
        return this;
    }

    @Override
    public DependencyCalculationMessageToken fromRep(List list) {
        String uuid = (String) list.get(UUID_INDEX);
        // The cast expects the decoder to return the type id as a Long.
        long longAppianType = (Long) list.get(TYPE_INDEX);
        // A list shorter than three entries decodes as UPSERT. For example, [uuid, 5] becomes
        // UPSERT with an empty impacted list, and a three-entry list also gets an empty impacted
        // list.
        DependencyCalculationMessageType messageType =
                list.size() > MESSAGE_TYPE_INDEX ?
                        DependencyCalculationMessageType.valueOf((String) list.get(MESSAGE_TYPE_INDEX)) :
                        DependencyCalculationMessageType.UPSERT;
        // older messages may not contain this value
        List<String> impactedObjUuids = list.size() > IMPACTED_UUIDS_INDEX ?
                (List) list.get(IMPACTED_UUIDS_INDEX):
                Collections.emptyList();
        return new DependencyCalculationMessageToken(uuid, longAppianType, messageType, impactedObjUuids);
    }
}
