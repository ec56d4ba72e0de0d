package net;

/** A unit of work run later or repeatedly (ItemDropManager.DropTask). */
public interface Job {
    void run();
}
