/*
 * Returns a new BaseEvent on each call; no instance is shared.
 */
package one.widebox.cloudinventory.utils;

public class EventFactory {
    public static BaseEvent getInstance() {
        return new BaseEvent();
    }
}
