package com.valvavia.phonetheft.home;

/**
 * 保护模式
 */
public class ProtectMode {
	/**
	 * USB模式
	 */
	public static final int USB_MODE = 0x1201;

	/**
	 * 静止模式
	 */
	public static final int STATIC_MODE = 0x1202;

	/**
	 * 耳机模式
	 */
	public static final int HEADSET_MODE = 0x1203;

	/**
	 * 口袋模式
	 */
	public static final int POCKET_MODE = 0x1204;
	
	/**
	 * 保护模式key
	 */
	public static final String PROTECT_TYPE ="protect_type";
}
