/*
 * Shows popup dialogs and routes drawing, touches and action codes to the dialog currently shown.
 * Request methods choose a dialog kind and flags and hand them to schedulePath. schedulePath
 * either makes the dialog active at once or records it as a MenuEntry, and startNextPending later
 * turns the oldest entry into the active dialog. handleTouch maps taps on the shown dialog's
 * buttons to action codes 8 or 11, and sendAction forwards any other code.
 */
package app.ui;

import net.Callback2;
import java.util.Vector;
import drawing.Graphics;
import com.badlogic.gdx.Gdx;

/**
 * Holds at most one shown PopupDialog in activePath. Requests that arrive while one is shown wait
 * in pendingPaths in arrival order. All request methods post their work to Gdx.app.postRunnable
 * instead of changing state on the calling thread.
 */
public class PathManager {
    public static PopupDialog activePath;
    private static Vector<MenuEntry> pendingPaths;

    /**
     * Runs later on the libGDX application thread, so a request posted before this call may still
     * be shown and then cleared.
     */
    public static void reset() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PathManager.pendingPaths = new Vector<>();
                PathManager.activePath = null;
            }
        });
    }

    /**
     * Runs on the calling thread. It clears the active dialog first so that startRequest, which
     * never queues in that case, makes the oldest entry active at once.
     */
    public static void startNextPending() {
        activePath = null;
        Vector<MenuEntry> queue = pendingPaths;
        if (queue != null && queue.size() > 0) {
            MenuEntry next = pendingPaths.remove(0);
            startRequest(next.entryId, next.label, next.x, next.y, next.selected, next.listener);
        }
    }

    /**
     * Returns true when the touch was consumed. A type 0 dialog takes any touch as action 8. Type
     * 1 has either one centered button or a left button (8) and a right button (11), each 40 by 40
     * and 43 units above the bottom edge. Other types and misses return false.
     */
    public static boolean handleTouch(int x, int y) {
        if (activePath == null) {
            return false;
        }
        PopupDialog popupDialog = activePath;
        int type = popupDialog.dialogType;
        if (type != 0) {
            if (type == 1) {
                if (popupDialog.buttonAction == 8) {
                    // Single centered button at the bottom of the dialog
                    int[] centerButton = {(popupDialog.left + (popupDialog.width / 2)) - 20, (popupDialog.top + popupDialog.height) - 43, 40, 40};
                    if (ViewUtil.pointHitsRects(x, y, centerButton)) {
                        activePath.canMove(8);
                        return true;
                    }
                } else {
                    int[] leftButton = {popupDialog.left + 3, (popupDialog.top + popupDialog.height) - 43, 40, 40};
                    if (ViewUtil.pointHitsRects(x, y, leftButton)) {
                        activePath.canMove(8);
                        return true;
                    }
                    PopupDialog popupDialog2 = activePath;
                    int[] rightButton = {(popupDialog2.left + popupDialog2.width) - 43, (popupDialog2.top + popupDialog2.height) - 43, 40, 40};
                    if (ViewUtil.pointHitsRects(x, y, rightButton)) {
                        activePath.canMove(11);
                        return true;
                    }
                }
            }
        } else {
            popupDialog.canMove(8);
            return true;
        }
        return false;
    }

    private static PopupDialog startRequest(int slotType, String text, int itemId, int seconds, boolean overrideKey, Callback2 listener) {
        return schedulePath(slotType, text, itemId, seconds, overrideKey, listener, false);
    }

    /**
     * Returns the active dialog, which is the older one when the new request was only queued.
     */
    private static PopupDialog schedulePath(int slotType, String text, int itemId, int seconds, boolean overrideKey, Callback2 listener, boolean queueMode) {
        String localizedText = LangText.localize(text);
        // Only queueMode requests arriving over a dialog that is not type 1 can discard the queue
        // or displace the shown dialog.
        if (queueMode && activePath != null && activePath.dialogType != 1) {
            int i = 0;
            while (pendingPaths != null && i < pendingPaths.size()) {
                if (pendingPaths.get(i).selected) {
                    break;
                }
                i++;
            }
            // The queue is kept only when it holds a selected entry
            if (pendingPaths == null || i >= pendingPaths.size()) {
                pendingPaths = new Vector<>();
            }
            // A dialog made with overrideKey true stays shown, and the new request queues behind
            // it instead.
            if (!activePath.playSoundOnClose) {
                activePath = null;
            }
        }
        if (activePath == null) {
            // Slot types 3 and above, and negative values, all produce a type 0 dialog; only 1 and
            // 2 set extra fields.
            if (slotType == 0) {
                activePath = new PopupDialog((byte) 0, localizedText);
            } else if (slotType == 1) {
                activePath = new PopupDialog((byte) 1, localizedText);
                activePath.buttonAction = (byte) itemId;
            } else if (slotType == 2) {
                activePath = new PopupDialog((byte) 2, localizedText);
                // The seconds argument is stored unchanged.
                activePath.timeoutMs = seconds;
            } else if (slotType == 3) {
                activePath = new PopupDialog((byte) 0, localizedText);
            } else {
                activePath = new PopupDialog((byte) 0, localizedText);
            }
            activePath.playSoundOnClose = overrideKey;
            activePath.callback = listener;
        } else {
            // Queued entries reuse MenuEntry fields: x keeps itemId, y keeps seconds and selected
            // keeps overrideKey.
            MenuEntry pending = new MenuEntry();
            pending.entryId = slotType;
            pending.label = localizedText;
            pending.x = itemId;
            pending.y = seconds;
            pending.selected = overrideKey;
            pending.listener = listener;
            if (pendingPaths == null) {
                pendingPaths = new Vector<>();
            }
            pendingPaths.add(pending);
        }
        return activePath;
    }

    public static void dispatchInput(Graphics g) {
        if (activePath != null) {
            activePath.render(g);
        }
    }

    /**
     * hasPath, isPathing, isRouting and isBusy all report only whether a dialog is active; the
     * coordinates are ignored.
     */
    public static boolean hasPath() {
        return activePath != null;
    }

    public static boolean isPathing() {
        return activePath != null;
    }

    public static boolean sendAction(int action) {
        return activePath != null && activePath.canMove(action);
    }

    public static boolean isRouting(int x, int y) {
        return activePath != null;
    }

    public static boolean isBusy(int x, int y) {
        return activePath != null;
    }

    /**
     * A null text or a non-positive duration is dropped before anything is posted.
     */
    public static void requestWalk(final String text, final int seconds) {
        if (text == null || seconds <= 0) {
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PathManager.startRequest(2, text, 0, seconds, false, null);
            }
        });
    }

    public static void requestGo(final String text) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.schedulePath(0, text, 0, 0, false, null, false);
                }
            });
        }
    }

    public static void requestPath(final String text, final boolean queueMode) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.schedulePath(0, text, 0, 0, false, null, queueMode);
                }
            });
        }
    }

    /**
     * The overrideKey flag keeps this dialog from being displaced by queueMode requests, and keeps
     * the queue when it waits in it.
     */
    public static void requestPriority(final String text) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.startRequest(0, text, 0, 0, true, null);
                }
            });
        }
    }

    public static void requestAction(final String text, final byte buttonAction) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.startRequest(1, text, buttonAction, 0, false, null);
                }
            });
        }
    }

    /**
     * The only request that passes a callback through queueMode, so it can clear the queue and
     * displace the shown dialog.
     */
    public static void requestActionWith(final String text, final byte buttonAction, final Callback2 callback) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.schedulePath(1, text, buttonAction, 0, false, callback, true);
                }
            });
        }
    }

    public static void requestTarget(final String text) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.startRequest(3, text, 0, 0, false, null);
                }
            });
        }
    }

    public static void requestTargetWith(final String text, final Callback2 callback) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.startRequest(3, text, 0, 0, false, callback);
                }
            });
        }
    }

    public static void requestUrgent(final String text) {
        if (text != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PathManager.startRequest(3, text, 0, 0, true, null);
                }
            });
        }
    }
}
