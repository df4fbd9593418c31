/*
 * A side-menu entry; its title is shown and passed to the click handler.
 */
package br.com.ralvilia.activities;

public class MenuOption {

    public String title;
    /**
     * Null hides the row's icon view.
     */
    public Integer icon;

    public MenuOption(String title) {
        this.title = title;
    }

    public MenuOption(String title, Integer icon) {
        this.title = title;
        this.icon = icon;
    }
}
