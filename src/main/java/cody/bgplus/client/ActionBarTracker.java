package cody.bgplus.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Single source of truth for what the action bar currently says.
 *
 * Every feature should read from here instead of pattern-matching messages itself.
 */
@Environment(EnvType.CLIENT)
public class ActionBarTracker {

	/** Plain-text content of the most recent action bar message. */
	public static volatile String lastText = "";

	/** Original component from the most recent action bar message — preserves colour data. */
	public static volatile class_2561 lastComponent = null;

	/** System.currentTimeMillis() when lastText was last set. */
	public static volatile long lastSetMs = 0;
}
