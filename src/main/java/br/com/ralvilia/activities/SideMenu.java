package br.com.ralvilia.activities;

import agency.tango.android.avatarview.views.AvatarView;

import android.view.View;

/**
 * base side menu interface - be sure to create your own implementation for your app
 */
public interface SideMenu {
    MenuOption[] getMenuOptions();
    void loadAvatarInto(AvatarView avatarView);
    /**
     * Receives the option's title, so titles must be unique.
     */
    void handleMenuOption(String menuTitle);
    View.OnClickListener getOnClickUser();
}
