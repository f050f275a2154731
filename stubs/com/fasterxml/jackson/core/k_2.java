package com.fasterxml.jackson.core;

/** Stand-in: the app's shrunk name for Jackson's JsonProcessingException (an IOException). */
public class k_2 extends JsonProcessingException {
    public k_2(final JsonProcessingException cause) {
        super(cause.getOriginalMessage(), cause.getLocation(), cause);
    }
}
