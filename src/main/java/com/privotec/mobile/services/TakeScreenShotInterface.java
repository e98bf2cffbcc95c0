/*
 * A single getter that hands a GL10 rendering interface to whoever holds it.
 */
package com.privotec.mobile.services;

import javax.microedition.khronos.opengles.GL10;

public interface TakeScreenShotInterface
{
	GL10 getGL();
}
