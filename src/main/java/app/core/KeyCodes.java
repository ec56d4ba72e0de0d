package app.core;

/** 物理按键码 */
public final class KeyCodes {

	/**
	 * 数字键盘一,自定义
	 */
	public static short[] keyCodeOne = new short[] { -1 };

	/**
	 * 数字键盘二,自定义
	 */
	public static short[] keyCodeTwo = new short[] { -2 };

	/**
	 * 数字键盘三,自定义
	 */
	public static short[] keyCodeThree = new short[] { -3 };

	/**
	 * 数字键盘四,自定义
	 */
	public static short[] keyCodeFour = new short[] { -4 };

	/**
	 * 数字键盘五,自定义
	 */
	public static short[] keyCodeFive = new short[] { -5 };

	/**
	 * 数字键盘六,自定义
	 */
	public static short[] keyCodesSix = new short[] { -6, -21, 21 };

	/**
	 * 数字键盘七,自定义
	 */
	public static short[] keyCodesSeven = new short[] { -7, -22, 22 };

	/**
	 * 数字键0-9
	 */
	public static short[][] digitKeys = new short[][] { { 48 }, { 49 }, { 50 }, { 51 }, { 52 }, { 53 }, { 54 }, { 55 }, { 56 }, { 57 }, };

	/**
	 * 键盘* number
	 */
	public static short[] starKey = new short[] { 42 };

	/**
	 * 键盘# number
	 */
	public static short[] hashKey = new short[] { 35 };

	/**
	 * 显示游戏主菜单的按键
	 */
	public static short keyMenu = 998;

	/**
	 * 返回键
	 */
	public static short keyBack = 999;
}
