/*
 * An immutable title, message and link, set once by the constructor with no null checks.
 */
package com.privotec.mobile.services;

public class DialogInfoMessage
{
	public final String title;
	public final String message;
	public final String infoLink;

	public DialogInfoMessage(String title, String message, String infoLink)
	{
		this.title = title;
		this.message = message;
		this.infoLink = infoLink;
	}
}
