/*
 * An empty class with no fields or methods.
 */
package com.privotec.mobile.services;

public class VideoPlayerService
{
}
