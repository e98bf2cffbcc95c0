/*
 * Returns the default locale's language code, such as "en" for en_US.
 */
package com.privotec.mobile.services;

import java.util.Locale;

public class LanguageService
{
	public String getPreferredLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
}
