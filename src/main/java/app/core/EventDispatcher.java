/*
 * Keeps a static map from integer message ids to ordered listener lists and sends messages out to
 * them. addListener creates the map and each id's ListenerList on first use and rejects
 * duplicates. dispatch finds the list for an id and calls onEvent on each listener in the order it
 * was added, returning false when nothing was registered for that id.
 */
package app.core;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 消息派发器
 *
 */
public class EventDispatcher {

	/**
	 * Null until the first addListener call; dispatch treats null as no listeners.
	 */
	static HashMap<Integer, ListenerList> listeners;
	
	/**
	 * 加入消息监听
	 * @param msgId 消息ID
	 * @param listener 监听者
	 * @return 是否新加入
	 */
	public static boolean addListener(int msgId,MessageListener listener){
		if(listeners == null){
			listeners = new HashMap<Integer, ListenerList>();
		}
		ListenerList list;
		if(listeners.containsKey(msgId) == false){
			list = new ListenerList();
			listeners.put(msgId, list);
		}else{
			list = listeners.get(msgId);
		}
		if(list.addListener(listener)){
			Log.debugLog("加入监听:"+listener);
			return true;
		}
		Log.debugLog("已加入过监听:"+listener);
		return false;
	}
	
	/**派发消息
	 * @param msgId 消息Id
	 * @param args 消息参数
	 * @return 是否有监听者收到消息
	 */
	public static boolean dispatch(int msgId,Object[] args){
		if(listeners != null && listeners.containsKey(msgId)){
			ListenerList list = listeners.get(msgId);
			if(list != null){
				return list.notifyListeners(msgId, args);
			}
		}
		return false;
	}
	
	private static class ListenerList{
		private LinkedList<MessageListener> listeners;
		public ListenerList() {
		}
		
		/**
		 * 添加监听
		 */
		public boolean addListener(MessageListener listener){
			if(listeners == null){
				listeners = new LinkedList<MessageListener>();
			}
			// contains compares with equals, so re-adding an equal listener for the same id
			// returns false and it still gets one onEvent per dispatch.
			if(listeners.contains(listener)){
				return false;
			}else{
				listeners.add(listener);
				return true;
			}
		}
		
		/**
		 * 通知消息监听者
		 */
		public boolean notifyListeners(int msgId,Object[] args){
			if(listeners == null){
				return false;
			}
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onEvent(msgId, args);
			}
			return true;
		}
		
	}
}
