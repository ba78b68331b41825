package com.ralvavan.dp.reader.model.layoutelements.quizz;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Where and as whom quiz statements are sent: the statement store end point and its credentials,
 * the account and the actor (the reader's user).
 */
public class QuizzConnectionData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _endPoint;
	private String _userName;
	private String _password;
	private String _accountHomePage;
	private String _accountName;
	private String _actorName;
	private String _actorMail;

	public String getEndPoint() {
		return _endPoint;
	}

	public void setEndPoint(String endPoint) {
		_endPoint = endPoint;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public String getAccountHomePage() {
		return _accountHomePage;
	}

	public void setAccountHomePage(String accountHomePage) {
		_accountHomePage = accountHomePage;
	}

	public String getAccountName() {
		return _accountName;
	}

	public void setAccountName(String accountName) {
		_accountName = accountName;
	}

	public String getActorName() {
		return _actorName;
	}

	public void setActorName(String actorName) {
		_actorName = actorName;
	}

	public String getActorMail() {
		return _actorMail;
	}

	public void setActorMail(String actorMail) {
		_actorMail = actorMail;
	}

	/**
	 * The query string (starting with "?") that hands the account and actor to the quiz content;
	 * the credentials stay with the local web server.
	 */
	public String getQuizzConnectionParams() {
		// Only the account and actor go out, and the user name and password never do. A null value
		// gives an empty parameter. Spaces become "+", so an actor name "Ann Lee" is sent as
		// "Ann+Lee".
		return "?accountHomePage=" + encode(_accountHomePage) + "&accountName=" + encode(_accountName)
				+ "&actorName=" + encode(_actorName) + "&actorMail=" + encode(_actorMail);
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// Every Java platform must support UTF-8, so the fallback that returns the raw value
			// should not run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
