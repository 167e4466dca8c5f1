package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

/**
 * A table row bean that fills itself from the cursor's current row.
 */
public interface CursorMapper {
    void mapFromCursor(Cursor cursor);
}
