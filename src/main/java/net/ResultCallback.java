package net;

/** Completion callback of a save/load operation (GameSave) and of a panel (BasePanel). Returns "handled". */
public interface ResultCallback {
    boolean onSuccess();

    boolean onFailure(String msg);
}
