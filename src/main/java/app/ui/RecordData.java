package app.ui;

import net.ResponseCallback;

/**
 * One queued HTTP request: its act code and name, the JSON body, and the callback for the reply.
 */
public class RecordData {
	public int act;
	public byte[] body;
	public ResponseCallback callback;
	String actName;
}
