/*
 * Shared static FIFO of IntBox objects: enqueue appends, dequeue removes the head or returns null
 * when empty.
 */
package app.ui;

import java.util.concurrent.ConcurrentLinkedQueue;

public class IntBoxQueue {
    private static ConcurrentLinkedQueue<IntBox> queue = new ConcurrentLinkedQueue<>();
    public static void enqueue(IntBox box) {
        queue.offer(box);
    }
    public static IntBox dequeue() {
        return queue.poll(); // 返回队首元素，空时返回 null
    }
}
