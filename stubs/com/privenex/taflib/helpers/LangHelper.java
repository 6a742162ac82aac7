/*
 * Stand-in for the taflib helper library, which no registry serves.
 */
package com.privenex.taflib.helpers;

public class LangHelper {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
