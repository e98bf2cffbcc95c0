package engine;

import com.privotec.mobile.services.webview.WebViewService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine's side of WebViewService.
 */
@Implements(WebViewService.class)
public class ShadowWebViewService
{
	@Implementation
	protected void onWebViewClosed()
	{
		Engine.record("WebViewService.onWebViewClosed");
	}
}
