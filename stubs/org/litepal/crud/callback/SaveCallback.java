/*
 * Stand-in for LitePal's SaveCallback (org.litepal): told once when an async save finished.
 */
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
