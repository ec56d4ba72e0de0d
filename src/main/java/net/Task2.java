package net;

/** A job run on the title/tip screen's thread (TipScreen): execute() first, then complete() a moment later. */
public interface Task2 {
    void execute();

    void complete();
}
