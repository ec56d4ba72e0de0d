/*
 * Declares an empty final class with no members, which nothing can extend.
 */
package app.ui;

public final class Utils {}
