/*
 * Holds no settings; SdkUiCustomization stores one instance per button type.
 */
package ru.lorvimex.tds.sdk.ui.customization;

public class SdkButtonCustomization {
}
