/*
 * Builds content URIs under the app's authority, which BlackDao passes to
 * ContentResolver.notifyChange to signal changes.
 */
package com.valrario.bike.persistence.db.chat;

import android.net.Uri;

public class ChatUri {
    public static final String AUTHORITY = "com.valrario.bike";

    public static final String SESSION_CHG = "session_chg";

    public static final String MESSAGE_CHG = "message_chg";

    public static final Uri getUriByPath(String path){
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /**
     * Appends the session id as a final segment, so path message_chg with id 5 gives a URI ending
     * in /message_chg/5.
     */
    public static final Uri getUriByPath(String path,long sessionId){
        return Uri.parse("content://" + AUTHORITY + "/" + path +"/"+ sessionId);
    }
}
