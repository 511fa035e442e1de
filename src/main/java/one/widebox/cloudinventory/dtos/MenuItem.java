package one.widebox.cloudinventory.dtos;

/**
 * One entry of the top-right drop-down menu: a drawable id and its text.
 */
public class MenuItem {
    private int icon;
    private String text;

    public MenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
