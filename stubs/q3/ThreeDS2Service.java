package q3;

import android.content.Context;

/** Stand-in: the 3-D Secure SDK API's ThreeDS2Service. */
public interface ThreeDS2Service {
    /**
     * getSDKVersion and getWarnings, which the API's ThreeDS2Service also declares, are absent
     * here.
     */
    void initialize(Context context, ConfigParameters configParameters, String userLocale, UiCustomization uiCustomization);

    Transaction createTransaction(String directoryServerId, String messageVersion);

    void cleanup(Context context);
}
