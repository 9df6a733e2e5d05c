/*
 * Test cursor that a shadow content resolver returns for a URI. It reports count rows, but only
 * moveToFirst and lookup by column are answered, so every read gives the one stored row.
 */
package com.melsano.gf.fackcall.sms;

import org.robolectric.fakes.BaseCursor;

import java.util.Arrays;
import java.util.List;

/** The first row of what an absent device provider would answer, repeated count times. */
public class RowCursor extends BaseCursor {
    private final int count;
    private final List<String> columns;
    private final String[] values;

    /** columnsAndValues: column, value, column, value, ... */
    public RowCursor(int count, String... columnsAndValues) {
        this.count = count;
        String[] names = new String[columnsAndValues.length / 2];
        values = new String[names.length];
        // Arguments are split by position: ("_id", "7", "display_name", "Anna") gives columns _id
        // and display_name with values 7 and Anna. An odd trailing argument is ignored.
        for (int i = 0; i < names.length; i++) {
            names[i] = columnsAndValues[2 * i];
            values[i] = columnsAndValues[2 * i + 1];
        }
        columns = Arrays.asList(names);
    }

    @Override public int getCount() { return count; }
    @Override public boolean moveToFirst() { return count > 0; }
    /**
     * An unknown column gives -1, which getString then uses as an array index and fails on.
     */
    @Override public int getColumnIndex(String column) { return columns.indexOf(column); }
    /**
     * Like getColumnIndex, this returns -1 for an unknown column instead of throwing.
     */
    @Override public int getColumnIndexOrThrow(String column) { return columns.indexOf(column); }
    @Override public String getString(int index) { return values[index]; }
    /**
     * These do nothing, so a closed cursor can still answer a later query on the same URI.
     */
    @Override public void deactivate() { }
    @Override public void close() { }
}
