/*
 * Holds one mode menu entry: a fixed id and display name, plus a mutable centered flag that the
 * adapter reads to draw the entry in bold.
 */
package com.samsung.android.scan3d.main.arcamera;

public class ModeMenuItem {
    private final int id;
    private final String name;
    /**
     * False from construction; ModeMenuAdapter.setItems sets it on the first item.
     */
    private boolean centered;

    public ModeMenuItem(int id, String name) {
        this.id = id;
        this.name = name;
        this.centered = false;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCentered() {
        return centered;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    @Override
    public String toString() {
        return "ModeMenuItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", centered=" + centered +
                '}';
    }
}
