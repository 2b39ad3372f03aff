/*
 * Stand-in for LitePal's UpdateOrDeleteCallback (org.litepal): told once when an async update or
 * delete finished, with the rows it touched.
 */
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}
