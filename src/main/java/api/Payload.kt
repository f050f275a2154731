package api

/** Marks a class whose instances are carried as a payload. */
interface Payload
