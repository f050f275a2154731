package ru.lorvimex.tds.sdk.ui.customization;

import java.util.EnumMap;
import java.util.Map;

import q3.t_2;

public class SdkUiCustomization implements t_2 {
    public SdkToolbarCustomization toolbarCustomization;
    public final Map<t_2.a_2, SdkButtonCustomization> buttonCustomizations = new EnumMap<>(t_2.a_2.class);

    public void setToolbarCustomization(final SdkToolbarCustomization toolbarCustomization) {
        this.toolbarCustomization = toolbarCustomization;
    }

    public void setButtonCustomization(final SdkButtonCustomization buttonCustomization,
                                       final t_2.a_2 buttonType) {
        buttonCustomizations.put(buttonType, buttonCustomization);
    }
}
