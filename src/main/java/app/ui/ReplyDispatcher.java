/*
 * Holds a static list of PointerListener objects, skipping duplicates on register; notifyAll
 * passes one ServerReply to each in registration order.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import net.PointerListener;

public class ReplyDispatcher {
    private static List<PointerListener> listeners = new ArrayList<>();
    public static void register(PointerListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    public static void notifyAll(ServerReply reply) {
        for (PointerListener l : listeners) {
            l.onEvent(reply);
        }
    }
}
