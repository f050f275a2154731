package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's UiCustomization. */
public interface t_2 {
    /** ButtonType */
    enum a_2 {
        SUBMIT,
        CANCEL
    }
}
