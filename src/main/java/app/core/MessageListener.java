/*
 * Callback that EventDispatcher calls with a message id and its arguments.
 */
package app.core;

/**
 * 消息的监听接口
 */
public interface MessageListener {
	public void onEvent(int msgId,Object[] args);
}
