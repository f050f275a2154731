package q3;

import android.content.Context;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's ThreeDS2Service. */
public interface q_2 {
    void initialize(Context context, f_2 configParameters, String userLocale, t_2 uiCustomization);

    s_2 createTransaction(String directoryServerId, String messageVersion);

    void cleanup(Context context);
}
