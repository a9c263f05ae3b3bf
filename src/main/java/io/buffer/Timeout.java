package io.buffer;

/**
 * How long a source or sink may wait on its work; nothing here sets a limit.
 */
public class Timeout {
}
