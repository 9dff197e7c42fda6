/*
 * Empty type with no fields or methods.
 */
package net.talvolio.bacopa.bean;

public class SearchResult {
}
