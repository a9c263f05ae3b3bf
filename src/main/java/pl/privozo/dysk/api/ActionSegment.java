/*
 * Supplies the query string that names a request's operation.
 */
package pl.privozo.dysk.api;

/**
 * Segment naming the operation of a request, appended after the section.
 */
interface ActionSegment {
    String getQueryString();
}
