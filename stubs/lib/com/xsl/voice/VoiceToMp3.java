/*
 * Plain stand-in for a WeChat voice codec (SILK / AMR-NB decoder and MP3 encoder), which no registry
 * serves, written from its one caller VoiceListAdapter. It decodes no sound: it reads the voice's
 * frames to learn its length (20 ms a frame), writes that much silent 16-bit mono PCM and turns that
 * into silent MPEG-1 Layer III frames (a frame header, then zeros) of the same length.
 */
package com.xsl.voice;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class VoiceToMp3 {
    private static final byte[] SILK = "#!SILK_V3".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] AMR = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** AMR-NB speech bytes after the header byte, by frame type (RFC 4867, 5.3). */
    private static final int[] AMR_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
    /** MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono: 96 bytes and 1152 samples (24 ms) a frame. */
    private static final byte[] MP3_HEADER = {(byte) 0xFF, (byte) 0xFB, 0x14, (byte) 0xC0};
    private static final int MP3_FRAME_BYTES = 96;
    private static final int MP3_FRAME_MS = 24;

    /**
     * Turns the voice into pcmPath and that into mp3Path; false, writing nothing, for a voice that
     * is neither SILK nor AMR-NB.
     */
    public static boolean convert(String voicePath, String pcmPath, String mp3Path) {
        try {
            byte[] data = new byte[(int) new File(voicePath).length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(voicePath))) {
                in.readFully(data);
            }
            int rate;
            int frames;
            int start = data.length > 0 && data[0] == 0x02 ? 1 : 0;
            if (startsWith(data, start, SILK)) {
                rate = 24000;
                frames = silkFrames(data, start + SILK.length);
            } else if (startsWith(data, 0, AMR)) {
                rate = 8000;
                frames = amrFrames(data, AMR.length);
            } else {
                return false;
            }
            try (OutputStream pcm = new FileOutputStream(pcmPath)) {
                pcm.write(new byte[frames * rate / 50 * 2]);
            }
            pcmToMp3(pcmPath, rate, mp3Path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean startsWith(byte[] data, int offset, byte[] magic) {
        if (data.length < offset + magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            if (data[offset + i] != magic[i]) {
                return false;
            }
        }
        return true;
    }

    /** Each frame: a 2-byte little-endian length, then its bytes; a negative length ends it. */
    private static int silkFrames(byte[] data, int pos) {
        int frames = 0;
        while (pos + 2 <= data.length) {
            short len = (short) ((data[pos] & 0xFF) | (data[pos + 1] << 8));
            if (len < 0) {
                break;
            }
            pos += 2 + len;
            frames++;
        }
        return frames;
    }

    /** Each frame: a header byte whose frame type gives the size of what follows. */
    private static int amrFrames(byte[] data, int pos) {
        int frames = 0;
        while (pos < data.length) {
            pos += 1 + AMR_SIZES[(data[pos] >> 3) & 0x0F];
            frames++;
        }
        return frames;
    }

    private static void pcmToMp3(String pcmPath, int rate, String mp3Path) throws IOException {
        long samples = new File(pcmPath).length() / 2;
        long ms = samples * 1000 / rate;
        long frames = (ms + MP3_FRAME_MS - 1) / MP3_FRAME_MS;
        byte[] frame = new byte[MP3_FRAME_BYTES];
        System.arraycopy(MP3_HEADER, 0, frame, 0, MP3_HEADER.length);
        try (OutputStream mp3 = new FileOutputStream(mp3Path)) {
            for (long i = 0; i < frames; i++) {
                mp3.write(frame);
            }
        }
    }
}
