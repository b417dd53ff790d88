/*
 * Checks that starting the game applies the mod's action-bar hook and writes its config file. load
 * starts the game once for the whole class. The action-bar test calls method_1758 on the hud
 * directly and compares what ActionBarTracker recorded with what the hud kept.
 */
package cody.bgplus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cody.bgplus.client.config.ModConfig;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.client.main.ConsoleGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fabric loads the mod — the agent applies its mixins, the client entrypoint registers the config. */
class LoadTest {

	@BeforeAll
	static void load() {
		ConsoleGame.start();
	}

	@Test
	void actionBarMixinCapturesAndHidesVanilla() {
		class_329 hud = class_310.method_1551().field_1705;
		ModConfig cfg = ModConfig.get();
		cfg.serverFilter = "";
		cfg.actionBarHideVanilla = true;

		// With actionBarEnabled off, the text is still recorded and also reaches overlayMessage.
		cfg.actionBarEnabled = false;
		hud.method_1758(class_2561.method_43470("Mana 10/20"), false);
		assertEquals("Mana 10/20", ActionBarTracker.lastText);
		assertEquals("Mana 10/20", hud.overlayMessage.getString());

		// With it on and actionBarHideVanilla set, the text is recorded but the call is cancelled,
		// so overlayMessage keeps "Mana 10/20". The setting is turned off right after.
		cfg.actionBarEnabled = true;
		hud.method_1758(class_2561.method_43470("Mana 5/20"), false);
		cfg.actionBarEnabled = false;
		assertEquals("Mana 5/20", ActionBarTracker.lastText);
		assertEquals("Mana 10/20", hud.overlayMessage.getString(), "cancelled before vanilla stored it");
	}

	@Test
	void configIsRegisteredAndWritten() throws Exception {
		// A known key in the file shows the config was registered and written.
		assertTrue(Files.readString(FabricLoader.getInstance().getGameDir().resolve("config/bgplus.json"))
				.contains("\"deathAutoRespawn\""));
	}
}
