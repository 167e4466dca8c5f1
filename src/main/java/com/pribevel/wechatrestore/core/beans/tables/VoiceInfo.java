/*
 * Holds one voice message row read from a database cursor: its chat file name, owning user, byte
 * size, duration and sender flag.
 */
package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

public class VoiceInfo implements CursorMapper{
    /**
     * 语音的聊天标识
     */
    private String FileName;
    /**
     * 所属用户
     */
    private String User;
    /**
     * 语音文件大小
     */
    private Long TotalLen;
    /**
     * 语音时长
     */
    private Long VoiceLength;
    /**
     * 是否为发送方
     */
    private String Human;

    /**
     * Reads columns by name from the cursor's current row, so the cursor must already be moved
     * onto a row. The Long fields are filled from getLong, so they are never null after mapping.
     */
    @Override
    public void mapFromCursor(Cursor cursor) {
        this.FileName = cursor.getString(cursor.getColumnIndex("FileName"));
        this.User = cursor.getString(cursor.getColumnIndex("User"));
        this.TotalLen = cursor.getLong(cursor.getColumnIndex("TotalLen"));
        this.VoiceLength = cursor.getLong(cursor.getColumnIndex("VoiceLength"));
        this.Human = cursor.getString(cursor.getColumnIndex("Human"));
    }
}
