package br.com.ralvilia.api.models;

/**
 * The body of a new support ticket sent through TicketsService. No screen builds one yet.
 */
public class TicketRequest {
}
