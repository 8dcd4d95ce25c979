/*
 * Nine int constants, 101 through 109, that name decoding and scanning events. Each value is
 * distinct, so code can compare or switch on them without clashes.
 */
package com.tw.dm.zxing.decoding;

public interface QRConstants {
	public static final int AUTO_FOCUS = 101;

	public static final int DECODE = 102;

	public static final int DECODE_FAILED = 103;

	public static final int DECODE_SUCCEEDED = 104;

	public static final int ENCODE_FAILED = 105;

	public static final int LAUNCH_PRODUCT_QUERY = 106;

	public static final int QUIT = 107;

	public static final int RESTART_PREVIEW = 108;

	public static final int RETURN_SCAN_RESULT = 109;
}
