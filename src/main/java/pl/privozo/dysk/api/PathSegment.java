/*
 * Gives the first segment of a request path.
 */
package pl.privozo.dysk.api;

/**
 * First segment of a request path, such as a section of the API.
 */
interface PathSegment {
    String getPath();
}
