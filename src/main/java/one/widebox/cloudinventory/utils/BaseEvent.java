package one.widebox.cloudinventory.utils;

/**
 * An EventBus event: type names what happened, content carries its data.
 */
public class BaseEvent {
    public String type;
    public String content;
}
