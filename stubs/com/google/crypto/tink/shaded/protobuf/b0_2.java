package com.google.crypto.tink.shaded.protobuf;

/** Stand-in: the app's shrunk name for Tink's shaded InvalidProtocolBufferException (a keyset read error). */
public class b0_2 extends InvalidProtocolBufferException {
    public b0_2(final String description) {
        super(description);
    }
}
