package q3;

/** Stand-in: the 3-D Secure SDK API's ErrorMessage. */
public interface ErrorMessage {
}
