/*
 * Gives only the fourth table's create and drop SQL, both passed through AsmDbTags.decodeText; it
 * has no cursor readers.
 */
package com.kt.ibaf.sdk.asm.db;

/**
 * The fourth table of the ASM database; its SQL is hidden like that of the other tables.
 */
public final class SchemaTable {
    private SchemaTable() {
    }

    public static String getCreateTableQuery() {
        return AsmDbTags.decodeText("");
    }

    public static String getDropTableQuery() {
        return AsmDbTags.decodeText("");
    }
}
