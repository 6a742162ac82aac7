/*
 * Empty event object whose type alone is the signal; it carries no fields.
 */
package com.privenex.datacleaner.events;

public class RestartAppEvent {
    public RestartAppEvent() {
    }
}
