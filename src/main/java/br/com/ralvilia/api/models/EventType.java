/*
 * Fixed set of five event kinds, as enum constants.
 */
package br.com.ralvilia.api.models;

public enum EventType {
    CHECKIN, CHECKOUT, ADD_DATA, FINISH, NOT_FINISH
}
