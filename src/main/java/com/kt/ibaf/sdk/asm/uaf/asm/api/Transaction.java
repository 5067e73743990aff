/*
 * Holds one transaction's content type and content as given, and decodes the content anew each
 * time a decoding getter is called.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

import com.zenteren.fido.uaf.util.Base64URLHelper;

import java.nio.charset.StandardCharsets;

/**
 * A transaction to confirm (FIDO UAF Protocol, Transaction): its content type and its content,
 * base64url-encoded text or PNG image.
 */
public class Transaction {
    private String contentType;
    private String content;

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    /**
     * The text is the decoded bytes read as UTF-8, so both getters share one decoding path; a null
     * content gives null rather than an empty string.
     */
    public String getTextContent() {
        byte[] text = getImageContent();
        return text == null ? null : new String(text, StandardCharsets.UTF_8);
    }

    public byte[] getImageContent() {
        return content == null ? null : Base64URLHelper.decode(content);
    }
}
