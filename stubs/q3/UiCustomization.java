package q3;

/** Stand-in: the 3-D Secure SDK API's UiCustomization. */
public interface UiCustomization {
    /**
     * Only SUBMIT and CANCEL exist here; the API's ButtonType also has CONTINUE, NEXT and RESEND.
     */
    enum ButtonType {
        SUBMIT,
        CANCEL
    }
}
