package com.privotec.publishingsdk.services;

/**
 * Part of the publishing SDK stand-in: what the appshelf tells the app.
 */
public abstract class AppshelfDelegate
{
	public abstract void onPlaySound(String soundFilePath);

	public abstract void onShown(String location);

	public abstract void onClosed(String location);
}
