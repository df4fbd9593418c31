package br.com.ralvilia.api.models;

/**
 * A support ticket as TicketsService returns it. No screen reads its fields yet.
 */
public class Ticket {
}
