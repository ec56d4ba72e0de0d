package app.ui;

import net.ResponseCallback;

/**
 * Plain holder pairing an index with raw data and a response callback.
 */
public class RecordData {
	public int index;
	public byte[] data;
	public ResponseCallback meta;
	String title;
}
