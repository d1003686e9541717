/*
 * Form checks that each return the message for the first rule that fails, or an empty string when
 * every rule passes, so callers treat an empty result as valid. Rules are tested in a fixed order,
 * so only one message is reported at a time. A null argument throws NullPointerException when trim
 * is called on it. The email format check is delegated to WHTKUtility.isEmail and runs last.
 */
package com.miriro.whtk.util;

public class Validation {

	public String signUpValidation(String firstName, String lastName,
			String email, String passWord, String phoneNumber) {

		String message = "";

		if (firstName.trim().length() == 0) {
			message = "Please enter First Name";
		} else if (lastName.trim().length() == 0) {
			message = "Please enter Last Name";
		} else if (email.trim().length() == 0) {
			message = "Please enter a valid email address";
		} else if (passWord.trim().length() == 0) {
			message = "Please enter Password";
		} else if (passWord.length() < 6) {
			message = "Password must be at least 6 characters";
		} else if (phoneNumber.trim().length() < 12) {
			message = "Please enter a valid phone number";
		} else {
			boolean emailValidation = new WHTKUtility().isEmail(email);

			if (!emailValidation) {
				message = "Please enter a valid email address";
			}
		}
		return message;

	}

	public String loginValidation(String username, String passWord) {

		String message = "";

		if (username.trim().length() == 0) {
			message = "Please enter Username";
		} else if (passWord.trim().length() == 0) {
			message = "Please enter Password";
		} else {
			// A username is accepted only if it has email form, so non-email usernames fail here.
			boolean emailValidation = new WHTKUtility().isEmail(username);

			if (!emailValidation) {
				message = "Please enter a valid email address";
			}
		}
		return message;

	}

	public String changePasswordValidation(String currentPassword,
			String newPassword) {
		String message = "";
		if (currentPassword.trim().length() == 0) {
			message = "Please enter  current password";
		} else if (newPassword.trim().length() == 0) {
			message = "Please enter new password";
		} else if (currentPassword.equals(newPassword)) {
			message = "Please enter different new password";
		}

		return message;
	}

}
