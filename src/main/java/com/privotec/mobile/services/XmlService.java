/*
 * Pulls in-app product ids out of a property-list asset with a streaming XML parser, tracking the
 * current section by element depth. setMainActivity must run first. Without it, opening the asset
 * fails inside the try and the method returns null.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Pair;
import android.util.Xml;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class XmlService
{
	private static Activity mainActivity;

	public static void setMainActivity(Activity mainActivityIn)
	{
		mainActivity = mainActivityIn;
	}

	/**
	 * Reads the in-app products of a plist asset: first the "Non-Consumables" dict, each product
	 * id with its sub-product ids, in file order; second the "Consumables" array. Returns null
	 * when the file can't be read or parsed.
	 */
	public static Pair<Map<String, Vector<String>>, Vector<String>> getInAppItemsIDsUsingParser(String assetPath)
	{
		Map<String, Vector<String>> nonConsumables = new LinkedHashMap<String, Vector<String>>();
		Vector<String> consumables = new Vector<String>();
		try (InputStream inputStream = mainActivity.getAssets().open(assetPath))
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, null);
			// Holds the text of the last depth-3 key; every later depth-3 key replaces it.
			String section = null;
			String product = null;
			// Depths: plist 1, its dict 2, a section's key and value 3, their children 4 and 5.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG)
					continue;
				String tag = parser.getName();
				int depth = parser.getDepth();
				if (tag.equals("key") && depth == 3)
					section = parser.nextText();
				else if ("Non-Consumables".equals(section) && tag.equals("key") && depth == 4)
				{
					product = parser.nextText();
					// A repeated product id gets a fresh empty list but keeps its first position,
					// since LinkedHashMap keeps insertion order on re-put.
					nonConsumables.put(product, new Vector<String>());
				}
				else if ("Non-Consumables".equals(section) && tag.equals("string") && depth == 5 && product != null)
					nonConsumables.get(product).add(parser.nextText());
				else if ("Consumables".equals(section) && tag.equals("string") && depth == 4)
					consumables.add(parser.nextText());
			}
		}
		catch (Exception e)
		{
			System.out.println("XmlService - " + assetPath + " failed: " + e.getMessage());
			return null;
		}
		return new Pair<Map<String, Vector<String>>, Vector<String>>(nonConsumables, consumables);
	}
}
