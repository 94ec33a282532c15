/*
 * Receives the numeric action id that a message menu reports.
 */
package com.valrario.bike.ui.mine.chat.customer;

public interface MenuCallback {
    void onAction(int id);
}
