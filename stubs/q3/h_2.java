package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's ErrorMessage. */
public interface h_2 {
}
