/*
 * A plain EditText subclass that adds only the context constructor.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(final Context pContext) {
        super(pContext);
    }
}
