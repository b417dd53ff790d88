/*
 * Plays a user-supplied OGG or WAV file through OpenAL, outside the normal sound system. play
 * resolves the name to a file, then hands decoding to class_310.method_1551().execute. OGG files
 * are decoded in memory with STBVorbis into interleaved 16-bit samples, and WAV files are
 * converted by AudioSystem to signed little-endian 16-bit PCM. Both paths upload to a fresh AL
 * buffer and play it on a source set up by launchSource. A daemon thread polls that source and
 * queues deletion of the source and buffer once it stops playing. Decode failures are logged, and
 * some also post a hint to field_1724 through warnPlayer.
 */
package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Plays OGG/WAV audio files from a <em>user-supplied</em> folder. OGG Vorbis
 * is decoded via STBVorbis (ships inside LWJGL), WAV via Java's built-in
 * {@link AudioSystem}.
 */
@Environment(EnvType.CLIENT)
public final class CustomSoundPlayer {

    /**
     * Static-only utility, so it is never instantiated.
     */
    private CustomSoundPlayer() {
    }

    /**
     * Plays {@code filename} from {@code folder} on the Minecraft client thread.
     * If the filename has no recognized extension, {@code .ogg} is tried first,
     * then {@code .wav}, so {@code "click"} and {@code "click.ogg"} both work.
     */
    public static void play(Path folder, String filename, float volume) {
        // The file is resolved on the calling thread, so a missing file is logged right away and
        // no decode task is queued.
        File file = resolveFile(folder, filename);
        if (file == null) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Custom sound not found: {} (searched in {})", filename, folder);
            return;
        }
        // The lambda captures the resolved file, so the extension it tests is the real name on
        // disk: "click" resolved to "click.wav" goes to playWav.
        class_310.method_1551().execute(() -> {
            String lower = file.getName().toLowerCase();
            if (lower.endsWith(".wav")) {
                playWav(file, volume);
            } else {
                // Default to OGG for .ogg and extension-less names
                playOgg(file, volume);
            }
        });
    }

    // ── File resolution ───────────────────────────────────────────────────────

    /**
     * Returns the file to play, trying {@code filename} as-is first, then
     * appending {@code .ogg} and {@code .wav} if no recognized extension is present.
     */
    private static File resolveFile(Path folder, String filename) {
        // An exact name is accepted whatever its extension, so "beep.mp3" would be found here and
        // later decoded as OGG.
        File f = folder.resolve(filename).toFile();
        if (f.exists()) {
            return f;
        }
        String lower = filename.toLowerCase();
        // The extension check ignores case. A missing "Click.OGG" gets no suffixes and returns
        // null, while a missing "song.mp3" goes on to try "song.mp3.ogg" and then "song.mp3.wav".
        if (!lower.endsWith(".ogg") && !lower.endsWith(".wav")) {
            f = folder.resolve(filename + ".ogg").toFile();
            if (f.exists()) {
                return f;
            }
            f = folder.resolve(filename + ".wav").toFile();
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    // ── OGG decoding via STBVorbis ────────────────────────────────────────────

    private static void playOgg(File file, float volume) {
        // Both native buffers start as null so that the finally block frees only what this method
        // still owns on an early return or an exception.
        ByteBuffer fileBuffer = null;
        ShortBuffer pcm = null;
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // STBVorbis reads from a native direct buffer, so the file bytes are copied off-heap.
            // The flip resets position to 0 and sets the limit to the file length, so the decoder
            // sees the whole file.
            fileBuffer = MemoryUtil.memAlloc(bytes.length);
            fileBuffer.put(bytes).flip();

            long decoder;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The error code goes into a one-int stack allocation that is popped when the
                // block exits, and only the handle is kept.
                decoder = STBVorbis.stb_vorbis_open_memory(fileBuffer, stack.mallocInt(1), null);
            }
            // A zero handle means the open failed. Returning here still lets finally free
            // fileBuffer.
            if (decoder == 0L) {
                warnPlayer(file.getName(),
                        "Couldn't open OGG — must be OGG Vorbis (not OGG Opus). "
                        + "Re-export from Audacity as OGG Vorbis.");
                return;
            }

            int channels;
            int sampleRate;
            // The info struct is malloc'd natively and freed by try-with-resources once channels
            // and sample rate are copied out.
            try (STBVorbisInfo info = STBVorbisInfo.malloc()) {
                STBVorbis.stb_vorbis_get_info(decoder, info);
                channels = info.channels();
                sampleRate = info.sample_rate();
            }

            // STBVorbis reports this length per channel. One second of 48000 Hz stereo gives 48000
            // here and 96000 shorts below.
            int numSamples = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
            if (numSamples <= 0) {
                STBVorbis.stb_vorbis_close(decoder);
                warnPlayer(file.getName(),
                        "OGG reported 0 samples — re-export at 44100 or 48000 Hz as OGG Vorbis Quality 5.");
                return;
            }

            // The buffer holds every frame for every channel, because the samples are written
            // interleaved (L, R, L, R, …).
            pcm = MemoryUtil.memAllocShort(numSamples * channels);
            STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, pcm);
            STBVorbis.stb_vorbis_close(decoder);
            // fileBuffer is freed as soon as decoding is done, then set to null so the finally
            // block does not free it a second time.
            MemoryUtil.memFree(fileBuffer);
            fileBuffer = null;

            submitToAL(pcm, channels, sampleRate, volume, file.getName());
            // From here submitToAL owns the samples. Clearing the reference keeps finally from
            // freeing them again.
            pcm = null; // submitToAL frees it after alBufferData

        } catch (IOException e) {
            // Only Files.readAllBytes throws IOException here. Any failure after the file is read
            // is reported through warnPlayer instead.
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to read OGG '{}': {}", file.getName(), e.getMessage());
        } finally {
            if (pcm != null) {
                MemoryUtil.memFree(pcm);
            }
            if (fileBuffer != null) {
                MemoryUtil.memFree(fileBuffer);
            }
        }
    }

    // ── WAV decoding via Java's built-in AudioSystem ──────────────────────────

    private static void playWav(File file, float volume) {
        // Throws UnsupportedAudioFileException when AudioSystem cannot parse the file header, and
        // try-with-resources closes the raw stream on every path.
        try (AudioInputStream raw = AudioSystem.getAudioInputStream(file)) {
            AudioFormat original = raw.getFormat();

            // Target: 16-bit PCM signed, little-endian
            AudioFormat target = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    original.getSampleRate(), 16, original.getChannels(),
                    original.getChannels() * 2, original.getSampleRate(), false
            );

            // Skip the conversion when the source already matches
            AudioInputStream pcmStream = formatsCompatible(original, target)
                    ? raw
                    : AudioSystem.getAudioInputStream(target, raw);

            // The whole clip is read into heap memory. Its length is frames × channels × 2 bytes,
            // so a 1 s mono clip at 44100 Hz is 88200 bytes.
            byte[] pcmBytes = pcmStream.readAllBytes();
            int channels = target.getChannels();
            int sampleRate = (int) target.getSampleRate();

            // OpenAL copies the data during alBufferData, so the staging buffer can be freed in
            // finally straight after upload, even if launchSource fails.
            ByteBuffer buf = MemoryUtil.memAlloc(pcmBytes.length);
            try {
                buf.put(pcmBytes).flip();
                int alFormat = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
                int alBuffer = AL10.alGenBuffers();
                AL10.alBufferData(alBuffer, alFormat, buf, sampleRate);
                launchSource(alBuffer, volume, file.getName());
            } finally {
                MemoryUtil.memFree(buf);
            }

        } catch (UnsupportedAudioFileException e) {
            warnPlayer(file.getName(),
                    "Not a supported WAV format. Try re-saving as standard PCM WAV "
                    + "(16-bit, 44100 Hz, stereo or mono).");
        } catch (IllegalArgumentException e) {
            warnPlayer(file.getName(),
                    "WAV conversion failed — try re-saving as 16-bit PCM WAV at 44100 Hz.");
            BlockgamePlus.LOGGER.warn("[Blockgame+] WAV conversion failed for '{}': {}",
                    file.getName(), e.getMessage());
        } catch (IOException e) {
            BlockgamePlus.LOGGER.warn("[Blockgame+] Failed to read WAV '{}': {}", file.getName(), e.getMessage());
        }
    }

    /**
     * Sample rate is not compared, because the target always reuses the source's rate. For 16-bit
     * data the frame size then follows from the channel count.
     */
    private static boolean formatsCompatible(AudioFormat src, AudioFormat target) {
        return src.getEncoding() == AudioFormat.Encoding.PCM_SIGNED
                && src.getSampleSizeInBits() == 16
                && !src.isBigEndian()
                && src.getChannels() == target.getChannels();
    }

    // ── OpenAL helpers ────────────────────────────────────────────────────────

    /** Uploads an interleaved 16-bit PCM buffer to a new AL buffer, frees the PCM data and plays it. */
    private static void submitToAL(ShortBuffer pcm, int channels, int sampleRate, float volume, String label) {
        // Only one or two channels are expected. A mono clip gets AL_FORMAT_MONO16.
        int alFormat = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
        int alBuffer = AL10.alGenBuffers();
        AL10.alBufferData(alBuffer, alFormat, pcm, sampleRate);
        // Freeing is safe right after upload because OpenAL keeps its own copy. The caller relies
        // on this free having happened.
        MemoryUtil.memFree(pcm);
        launchSource(alBuffer, volume, label);
    }

    /** Creates an AL source, attaches the buffer, sets volume, plays, and schedules cleanup. */
    private static void launchSource(int alBuffer, float volume, String label) {
        // With AL_SOURCE_RELATIVE and the default position of zero, the source sits at the
        // listener.
        int source = AL10.alGenSources();
        AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE); // no 3D falloff
        // AL_MAX_GAIN caps AL_GAIN. A volume of 1.5 raises the cap to 1.5 so the boost is kept,
        // while 0.5 leaves the cap at 1.0.
        AL10.alSourcef(source, AL10.AL_MAX_GAIN, Math.max(1f, volume)); // allow boosting above 1.0
        AL10.alSourcef(source, AL10.AL_GAIN, volume);
        AL10.alSourcei(source, AL10.AL_BUFFER, alBuffer);
        AL10.alSourcePlay(source);

        Thread cleanup = new Thread(() -> {
            // The thread checks the source state every 50 ms and leaves the loop once the state is
            // no longer AL_PLAYING, whether it stopped or was never started.
            while (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ignored) {
                }
            }
            // Deletion goes back through the same executor that started playback, rather than
            // running on this polling thread.
            class_310.method_1551().execute(() -> {
                AL10.alDeleteSources(source);
                AL10.alDeleteBuffers(alBuffer);
            });
        }, "bgplus-sound-cleanup-" + label);
        // As a daemon, a thread still polling does not keep the JVM alive at shutdown.
        cleanup.setDaemon(true);
        cleanup.start();
    }

    // ── Player warning helper ─────────────────────────────────────────────────

    private static void warnPlayer(String filename, String hint) {
        // The warning is always logged. The chat message is only sent when field_1724 is non-null.
        BlockgamePlus.LOGGER.warn("[Blockgame+] Sound '{}': {}", filename, hint);
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(
                    class_2561.method_43470("§c[Blockgame+] '" + filename + "': " + hint),
                    false
            );
        }
    }
}
