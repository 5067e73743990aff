/*
 * Holds app-wide constants; the two key strings and the text label are computed once at class load
 * by passing literals through static decode helpers.
 */
package app.binding;

import com.kt.ktmyr.data.DTO.FidoApiDto;

public final class AppConstants {
    public static final String fidoKeySecondary = FidoApiDto.decode("");
    public static final String fidoKeyPrimary = FidoApiDto.decode("");

    public static final int VERSION_CODE = 10303;
    public static final boolean DEBUG = false;

    public static final String fidoTextLabel = XorStringDecoderB.decode("");
}
