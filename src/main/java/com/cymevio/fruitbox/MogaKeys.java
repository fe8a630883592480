/*
 * Controller button masks, each a single distinct bit, so several can be ORed into one int and
 * tested with &. keyStates and oldKeyStates are per-instance ints able to hold such combined
 * masks.
 */
package com.cymevio.fruitbox;

public class MogaKeys {
	public static int	START			= 0x00040000;
	public static int	SELECT			= 0x00000002;

	public static int	A				= 0x00000004;
	public static int	B				= 0x00000008;
	public static int	X				= 0x00000010;
	public static int	Y				= 0x00000020;

	public static int	L1			= 0x00000040;
	public static int	R1			= 0x00000080;
	public static int	L2			= 0x00000100;
	public static int	R2			= 0x00000200;

	public static int	DPAD_UP		= 0x00000400;
	public static int	DPAD_DOWN		= 0x00000800;
	public static int	DPAD_LEFT		= 0x00001000;
	public static int	DPAD_RIGHT	= 0x00002000;

	public static int	LEFT_ANALOG_UP		= 0x00004000;
	public static int	LEFT_ANALOG_DOWN		= 0x00008000;
	public static int	LEFT_ANALOG_LEFT	= 0x00010000;
	public static int	LEFT_ANALOG_RIGHT	= 0x00020000;

	/**
	 * Both start at 0, meaning no button bit is set.
	 */
	public int			keyStates		= 0;
	public int			oldKeyStates	= 0;
}
