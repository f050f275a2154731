package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's Transaction. */
public interface s_2 {
    void close();
}
