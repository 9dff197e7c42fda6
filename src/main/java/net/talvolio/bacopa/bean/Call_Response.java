package net.talvolio.bacopa.bean;

/**
 * A card in the user's own lists (user/cards, user/taked); same fields as Call.
 */
public class Call_Response extends Call {
}
