/*
 * Mod entry point called by the Fabric loader at startup; it only logs a message and shares the
 * mod id and logger.
 */
package cody.bgplus;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockgamePlus implements ModInitializer {

	public static final String MOD_ID = "bgplus";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Blockgame+ initializing...");
	}
}
