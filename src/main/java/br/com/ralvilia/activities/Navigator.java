/*
 * Callbacks activities use to go to the home screen or log out.
 */
package br.com.ralvilia.activities;

public interface Navigator {
    void home();
    void logout();
}
