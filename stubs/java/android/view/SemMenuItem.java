package android.view;

/** Stands in for the platform's menu item extension with a badge. */
public interface SemMenuItem extends MenuItem {
    void setBadgeText(String text);
}
