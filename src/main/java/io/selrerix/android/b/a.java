// Front class of the push client, as the app calls it: a(ctx) starts it, b(ctx) stops it,
// c(ctx) resumes it and d(ctx) tells whether it is stopped. For now it keeps only that
// started/stopped state; the push job joins it to io.selrerix.android.connection.PushManager.
package io.selrerix.android.b;

import android.content.Context;

public class a {

    private static boolean stopped = true;

    /** init: start the push client */
    public static void a(Context context) {
        stopped = false;
    }

    /** stop */
    public static void b(Context context) {
        stopped = true;
    }

    /** resume after a stop */
    public static void c(Context context) {
        stopped = false;
    }

    /** is the client stopped */
    public static boolean d(Context context) {
        return stopped;
    }
}
