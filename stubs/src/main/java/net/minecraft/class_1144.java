// Stand-in for Minecraft's SoundManager (class_1144): opens the OpenAL device as the game does; sounds are reported, not mixed.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_1144 {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundManager");

    /** Ids of the sounds played, in order. */
    public final List<String> played = new CopyOnWriteArrayList<>();

    public class_1144() {
        try {
            long device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0L) throw new IllegalStateException("Failed to open OpenAL device");
            ALCCapabilities caps = ALC.createCapabilities(device);
            long context = ALC10.alcCreateContext(device, (IntBuffer) null);
            ALC10.alcMakeContextCurrent(context);
            AL.createCapabilities(caps);
        } catch (Throwable t) {
            LOGGER.error("No OpenAL device could be opened; sounds are off", t);
        }
    }

    public void method_4873(class_1113 sound) { played.add(sound.method_4775().toString()); }
}
