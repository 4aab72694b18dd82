/*
 * Groups fixed integer codes as public static final constants with no instance state or behavior;
 * two of them share the CANNOT_VIEW_RESUME stem but hold different values.
 */
package com.raltator.jobnowchina.model;

public class ErrorCode {
	public final static int LOGIN_INVALID_CODE = 100001;
	public final static int NOT_REGISTER_CODE = 100006;
	public final static int PHONE_HAS_EXISTS_CODE = 100005;
	public final static int CAN_LINE_UP_CODE = 300044;
	public final static int CANNOT_LINE_UP_CODE = 300039;
	public final static int CANNOT_VIEW_RESUME = 300092;
	public final static int CANNOT_VIEW_RESUME2 = 300091;
	public static final int CANNOT_VIEW_RESUME_WITHOUT_AUTH = 400004;
}
