/*
 * Checks a phone number and an email address, each against a whole-string regular expression; null
 * gives false.
 */
package com.evvizo.newtiku.until;

import java.util.regex.Pattern;

public class PhoneUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
