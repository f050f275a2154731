/*
 * Collects the screen customizations: one toolbar customization and one button customization per
 * ButtonType, all read through public fields.
 */
package ru.lorvimex.tds.sdk.ui.customization;

import java.util.EnumMap;
import java.util.Map;

import q3.UiCustomization;

public class SdkUiCustomization implements UiCustomization {
    public SdkToolbarCustomization toolbarCustomization;
    /**
     * The EnumMap keeps one entry per ButtonType. Setting the same type again replaces the earlier
     * entry, and a null type throws NullPointerException.
     */
    public final Map<UiCustomization.ButtonType, SdkButtonCustomization> buttonCustomizations = new EnumMap<>(UiCustomization.ButtonType.class);

    public void setToolbarCustomization(final SdkToolbarCustomization toolbarCustomization) {
        this.toolbarCustomization = toolbarCustomization;
    }

    public void setButtonCustomization(final SdkButtonCustomization buttonCustomization,
                                       final UiCustomization.ButtonType buttonType) {
        buttonCustomizations.put(buttonType, buttonCustomization);
    }
}
