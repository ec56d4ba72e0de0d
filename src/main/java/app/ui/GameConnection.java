/*
 * Runs a non-blocking TCP client on two threads. connect() starts a sender thread that drains a
 * shared send queue, and a selector thread that finishes the connection, reads frames and passes
 * each payload to the listener. Frames in both directions are a 4-byte big-endian length followed
 * by that many bytes. stop(), or a read that finds the server closed, calls shutdown, which clears
 * both loop flags and wakes both threads. firstDisconnect makes onDisconnected fire at most once
 * per connection instance.
 */
package app.ui;

import app.core.Log;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import net.GameListener;

//用于与游戏服务器建立TCP长连接，但是只连接的时候建立一次
public class GameConnection implements Runnable {
	// 服务器地址
	public static String serverHost;
	public static int serverPort;
	//消息监听器监听来自服务器的消息
	public static GameListener listener;

	/**
	 * Replaced on every connect(); stop() and readData act on whichever instance is current.
	 */
	private static GameConnection instance;
	boolean active;       //TCP 客户端是否正常运行
	Selector selector;
	/**
	 * Read and set only inside the synchronized firstDisconnect, so stop() and the selector
	 * thread's finally cannot both notify the listener.
	 */
	private boolean disconnectNotified;
	static Thread thread;
	/**
	 * Holds the last key the selector loop handled. send() uses it as the "connected" gate, and
	 * Sender and readData use it to reach the channel.
	 */
	static SelectionKey selectionKey;
	static SocketChannel socketChannel;
	static Sender writer; // 内部发送器
	static boolean running;
	static ByteBuffer readBuffer = null;
	/**
	 * Swapped for a fresh queue on each connect(); a Sender still holding the old queue sees the
	 * mismatch and exits.
	 */
	private static Queue<byte[]> sendQueue = new LinkedList<>();

	/**
	 * Needs serverHost and listener set beforehand, or it logs and starts nothing. It swaps in a
	 * fresh send queue, which drops anything queued earlier, starts the sender thread, and then the
	 * selector thread, whose onConnected queues the login.
	 */
	public static void connect() {
		if (serverHost == null) {
			Log.debugLog("未设置服务器ip");
			return;
		}
		if (listener == null) {
			Log.debugLog("未设置监听器");
			return;
		}
		instance = new GameConnection();
		instance.active = true;
		// 启动发送器
		Queue<byte[]> oldQueue = sendQueue;
		sendQueue = new LinkedList<>();
		// The notify comes after the swap, so the previous Sender wakes, finds its queue is no
		// longer sendQueue, and ends.
		synchronized (oldQueue) {
			oldQueue.notifyAll();
		}
		// Sender captures sendQueue in its field initializer, so it must be built after the swap
		// to read the new queue.
		writer = new Sender();
		running = true;
		Thread senderThread = new Thread(writer);
		senderThread.start();

		// 启动 TCP 长连接
		thread = new Thread(instance);
		thread.start();
	}

	public static void stop() {
		try {
			if (selectionKey != null && selectionKey.isValid()) {
				selectionKey.cancel();
			}
			if (socketChannel != null && socketChannel.isOpen()) {
				socketChannel.close();
				Log.debugLog("连接已主动断开");
			}
			// stop() and the selector thread's finally can both reach this point; only the first
			// caller of firstDisconnect notifies the listener.
			if(listener!=null && (instance==null || instance.firstDisconnect())){
				listener.onDisconnected();
			}
			instance.shutdown();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public static void setListener(GameListener g) {
		listener = g;
	}

	public static void setServer(String ip, int port) {
		serverHost = ip;
		serverPort = port;
	}

	public static void send(byte[] content) {
		if(selectionKey ==null){
			return;
		}
		 // 如果连接未打开或未建立连接，则不做任何操作

		synchronized (sendQueue) {
			sendQueue.offer(content);
			// Wakes the Sender waiting on this same queue object.
			sendQueue.notify(); // 通知发送线程
		}
	}

	//关闭发送线程和TCP
	public void shutdown() {
		// Flips flags, then wakes the sender and the selector so each loop sees them.
		active = false;  // 停止TCP长连接
		running = false; // 停止发送线程
		synchronized (sendQueue) {
			sendQueue.notifyAll();
		}
		if (selector != null) {
			selector.wakeup();
		}
	}

	/**
	 * Returns true only on the first call for this instance. Being synchronized, two racing
	 * threads get exactly one true.
	 */
	private synchronized boolean firstDisconnect() {
		boolean first = !disconnectNotified;
		disconnectNotified = true;
		return first;
	}


	@Override
	public void run() {
		SocketChannel channel = null;
		try {
			// 创建 Socket 通道
			Log.debugLog("准备连接游戏服");
			socketChannel = channel = SocketChannel.open();
			socketChannel.configureBlocking(false);
			socketChannel.connect(new InetSocketAddress(serverHost, serverPort));

			// 创建 Selector
			selector = Selector.open();
			socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ | SelectionKey.OP_WRITE);

			readBuffer = ByteBuffer.allocate(8192);

			while (active) {
				// Blocks until an event arrives or shutdown calls wakeup, after which the loop
				// re-checks active.
				selector.select();
				Set<SelectionKey> selectedKeys = selector.selectedKeys();
				Iterator<SelectionKey> iterator = selectedKeys.iterator();

				// 处理每个事件
				while (iterator.hasNext()) {
					// Kept in the static field so that finishConnection, readData and the Sender
					// all act on this key's channel.
					selectionKey = (SelectionKey) iterator.next();
					iterator.remove(); // 移除已处理的 key
					// 确保 SelectionKey 有效
					if (!selectionKey.isValid()) {
						continue;
					}
					// This is an else-if chain, so a key that is both connectable and readable is
					// only connected on this pass; its read is picked up on a later select.
					if (selectionKey.isConnectable()) {
						// 处理连接事件
						finishConnection();
					} else if (selectionKey.isReadable()) {
						// 处理读事件
						readData();
					} else if (selectionKey.isWritable()) {
						// 写事件不做处理
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			// Runs however the loop ends, normally or by exception: the channel and selector are
			// closed, then the listener is told once.
			try {
				if (channel != null) {
					channel.close();
				}
				if (selector != null) {
					selector.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(listener!=null && firstDisconnect()){
				listener.onDisconnected();
			}
		}
	}

	//判断连接是否完成
	private static void finishConnection() throws IOException {
		socketChannel = (SocketChannel) selectionKey.channel();
		if (socketChannel.isConnectionPending()) {
			socketChannel.finishConnect(); // 完成连接
		}
		// Registering an already-registered channel with the same selector replaces its interest
		// set, which drops OP_CONNECT now that the connection is made.
		socketChannel.register(selectionKey.selector(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		Log.debugLog("连接游戏服成功");
		if(listener!=null){
			listener.onConnected();
		}

	}

	// 读取数据
	private static void readData() throws IOException {
		SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
		// The read appends after any partial frame that compact() kept from the previous call.
		int bytesRead = socketChannel.read(readBuffer);
		if (bytesRead == -1) {
			socketChannel.close();
			selectionKey.cancel();
			instance.shutdown();
			Log.debugLog("被服务器断开了TCP连接");
			// The selector loop ends (shutdown) and its finally tells the listener, once.
			return;
		}

		readBuffer.flip();
		// Example: after a read the buffer holds a length of 10 plus 6 payload bytes. getInt
		// leaves 6, which is less than 10, so the position steps back 4 and compact keeps all 10
		// bytes for the next read.
		while (readBuffer.remaining() >= 4) {
			int length = readBuffer.getInt(); // 读取对象长度
			// The buffer holds 8192 bytes, so a length over 8188 could never be completed; the
			// connection is dropped instead of waiting forever.
			if (length < 0 || length > readBuffer.capacity() - 4) {
				readBuffer.clear();
				socketChannel.close();
				selectionKey.cancel();
				instance.shutdown();
				Log.debugLog("数据长度无效，断开TCP连接: " + length);
				return;
			}
			if (readBuffer.remaining() < length) {
				readBuffer.position(readBuffer.position() - 4); // 重置缓冲区位置
				break; // 数据不完整，等待下次读取
			}
			byte[] data = new byte[length];
			readBuffer.get(data); // 读取对象数据
			if(listener!=null){
				listener.onPacket(data);
			}

		}
		// Moves any unparsed bytes to the front and leaves the buffer ready to be filled again.
		readBuffer.compact(); // 清理已读取的数据
	}

	/**
	 * 发送器类，负责将需要发送的对象写入通道
	 */
	static class Sender implements Runnable {
		/**
		 * Captured once, so comparing it with the static sendQueue shows whether connect() has
		 * since replaced the queue.
		 */
		private final Queue<byte[]> queue = sendQueue;

		private void writeFrame(byte[] payload) {
			try {
				SocketChannel channel = (SocketChannel) selectionKey.channel();
				// Example: a 5-byte payload becomes a 9-byte frame, a 4-byte length followed by
				// the payload, which matches what readData parses.
				ByteBuffer buf = ByteBuffer.allocate(4 + payload.length);

				// 先写入长度，再写入数据
				buf.putInt(payload.length);
				buf.put(payload);

				buf.flip();
				// A non-blocking write may send only part of the buffer, so the loop repeats until
				// the whole frame is written.
				while (buf.hasRemaining()) {
					channel.write(buf);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void run() {

			while (running) {
				synchronized (queue) {
					// All three conditions are checked again after each wake, so a spurious
					// wakeup, a shutdown or a queue swap is each handled correctly.
					while (running && queue == sendQueue && queue.isEmpty()) {
						try {
							queue.wait(); // 等待消息
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt(); // 中断线程
							return;
						}
					}
				}
				//如果已经停了
				if(!running || queue != sendQueue){
					break;
				}

				byte[] msg = null;
				// The poll is taken under the queue lock because send() offers to this queue from
				// other threads.
				synchronized (queue) {
					msg = queue.poll(); // 取出队列中的消息
				}
				writeFrame(msg);
			}
		}
	}
}
