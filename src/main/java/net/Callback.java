package net;

/** Called once an operation has finished (GameSave.downloadArchive: the archive was downloaded and applied). */
public interface Callback {
    void onComplete();
}
