package app.core;

/**
 * 记录请求流水号
 */
public class SequenceCounter {

	/** 流水号 */
	public static int sequence = 1;
}
