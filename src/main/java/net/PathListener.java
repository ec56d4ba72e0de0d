package net;

/** Result of a path search (PathFinder): whether a path was found, and the path as {x, y} steps. */
public interface PathListener {
    void setPath(boolean found, int[][] path);
}
