package engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native game engine (libcocos2d, liblua, libbox2d, libgame), which is not
 * rebuilt here: the shadows beside this file answer the project's native methods by recording
 * each call as one line ("Class.method arg1 arg2") in CALLS and printing it.
 */
public final class Engine
{
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<String, Float> VARS = Collections.synchronizedMap(new HashMap<String, Float>());

	static void record(String call, Object... args)
	{
		StringBuilder line = new StringBuilder(call);
		for (Object arg : args)
			line.append(' ').append(arg);
		CALLS.add(line.toString());
		System.out.println("engine: " + line);
	}
}
