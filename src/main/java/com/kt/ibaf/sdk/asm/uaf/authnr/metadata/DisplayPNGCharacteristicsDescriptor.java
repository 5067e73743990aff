/*
 * Extends the library's descriptor with one conversion: the palette list is turned into a JSON
 * tree by Gson and read back entry by entry, so each entry must serialize with r, g and b members.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.metadata;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The UAF metadata's PNG characteristics of a transaction confirmation display, as the library
 * holds them, with the palette as the authenticator's GetInfo response writes it.
 */
public class DisplayPNGCharacteristicsDescriptor extends com.zenteren.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor {

    /** The palette as r, g, b bytes per entry; null without a palette. */
    public byte[] getPalettesAsByteArray() {
        if (getPlte() == null) {
            return null;
        }
        byte[] palette = new byte[getPlte().size() * 3];
        int pos = 0;
        for (JsonElement entry : new Gson().toJsonTree(getPlte()).getAsJsonArray()) {
            JsonObject rgb = entry.getAsJsonObject();
            // Each 0 to 255 value is narrowed to one byte, so 255 is stored as 0xFF; two entries
            // give 6 bytes.
            palette[pos++] = (byte) rgb.get("r").getAsShort();
            palette[pos++] = (byte) rgb.get("g").getAsShort();
            palette[pos++] = (byte) rgb.get("b").getAsShort();
        }
        return palette;
    }
}
