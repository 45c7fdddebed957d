// Stand-in for the device's JSR-135 player: a media clock over WAV/MP3 data, heard through a javax.sound line when one opens.
// Video (3GP/MP4) stands in for the device's decoder: the duration from the file's mvhd box, the same clock, a
// VideoControl that draws nothing; no frames, no sound.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;
import org.microemu.MIDletBridge;

final class SoundPlayer implements Player, VolumeControl, MetaDataControl, VideoControl {
    private static final String[] TAGS = {"title", "author", "album"};

    private final byte[] data;
    private final String contentType;
    private final long duration;          // microseconds
    private int[] frameOffsets;           // MP3 only: byte offset and start time (us) of every frame
    private long[] frameTimes;
    private int frames;
    private int sampleRate;
    private int channels;
    private final Vector keys = new Vector();
    private final Vector values = new Vector();
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long mediaTime;               // media time at the last start, stop or seek
    private long startedAt;               // wall clock (ms) of the last start or seek while started
    private int run;                      // changes on every start/stop/seek/close; a Playback ends when it does
    private volatile int level = 100;
    private volatile boolean muted;

    /** Reads the format, duration and tags; data that is neither WAV, MP3 nor 3GP/MP4 raises MediaException. */
    SoundPlayer(byte[] data) throws MediaException {
        this.data = data;
        try {
            boolean iso = data.length >= 12 && new String(data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
            AudioFileFormat format = iso ? null : AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            if (iso) {
                // ISO media: the major brand tells 3GP from MP4
                contentType = data[8] == '3' && data[9] == 'g' ? "video/3gpp" : "video/mp4";
                duration = movieDuration(0, data.length);
            } else if (format.getType() == AudioFileFormat.Type.WAVE) {
                contentType = "audio/x-wav";
                duration = (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
            } else if ("MP3".equals(format.getType().toString())) {
                contentType = "audio/mpeg";
                duration = scanFrames(format.properties().get("mp3.header.pos"));
                for (int i = 0; i < TAGS.length; i++) {
                    Object value = format.properties().get(TAGS[i]);
                    if (value instanceof String && ((String) value).trim().length() > 0) {
                        keys.addElement(TAGS[i]);
                        values.addElement(((String) value).trim());
                    }
                }
            } else {
                throw new MediaException("Unsupported media type " + format.getType());
            }
        } catch (MediaException e) {
            throw e;
        } catch (Exception e) {
            throw new MediaException("Cannot decode media: " + e);
        }
        if (duration <= 0) {
            throw new MediaException("Empty media");
        }
    }

    /** The duration (us) in the mvhd box of the moov box among the boxes from..to; -1 without one. */
    private long movieDuration(int from, int to) {
        for (int at = from; at + 8 <= to; ) {
            long size = u32(at);
            int head = 8;
            if (size == 1) {
                size = u32(at + 8) << 32 | u32(at + 12);
                head = 16;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < head || at + size > to) {
                break;
            }
            String type = new String(data, at + 4, 4, StandardCharsets.ISO_8859_1);
            if (type.equals("moov")) {
                return movieDuration(at + head, (int) (at + size));
            }
            if (type.equals("mvhd")) {
                int body = at + head;
                boolean wide = data[body] == 1;    // version 1: 64-bit times
                long scale = u32(body + (wide ? 20 : 12));
                long length = wide ? u32(body + 24) << 32 | u32(body + 28) : u32(body + 16);
                return scale == 0 ? -1 : length * 1000000 / scale;
            }
            at += size;
        }
        return -1;
    }

    private long u32(int at) {
        return (data[at] & 0xffL) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
    }

    /** Walks the MP3 frames with jlayer: the total of their lengths is the duration; offsets serve seeking. */
    private long scanFrames(Object firstFrame) throws Exception {
        int offset = firstFrame instanceof Integer ? ((Integer) firstFrame).intValue() : 0;
        double time = 0;
        frameOffsets = new int[256];
        frameTimes = new long[256];
        Bitstream bits = new Bitstream(new ByteArrayInputStream(data));
        try {
            for (Header h; (h = bits.readFrame()) != null; bits.closeFrame()) {
                if (frames == frameOffsets.length) {
                    int[] offsets = new int[frames * 2];
                    long[] times = new long[frames * 2];
                    System.arraycopy(frameOffsets, 0, offsets, 0, frames);
                    System.arraycopy(frameTimes, 0, times, 0, frames);
                    frameOffsets = offsets;
                    frameTimes = times;
                }
                sampleRate = h.frequency();
                channels = h.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
                frameOffsets[frames] = offset;
                frameTimes[frames++] = (long) (time * 1000);
                offset += h.framesize + 4;    // jlayer's framesize leaves out the 4 header bytes
                // samples per frame / rate: jlayer's ms_per_frame is wrong for MPEG 2.5 (8-12 kHz)
                time += (h.layer() == 1 ? 384 : h.layer() == 3 && h.version() != Header.MPEG1 ? 576 : 1152) * 1000.0 / h.frequency();
            }
        } catch (BitstreamException e) {
            // A damaged tail ends the media there.
        }
        if (frames == 0) {
            throw new MediaException("No MPEG audio frames");
        }
        return (long) (time * 1000);
    }

    /** 16-bit signed little-endian PCM from the given media time on (MP3 from the frame that holds it); video has none. */
    AudioInputStream open(long time) throws Exception {
        if (contentType.startsWith("video/")) {
            throw new MediaException("No sound for video");
        }
        if (frameOffsets != null) {
            int skip = 0;
            for (int i = 0; i < frames && frameTimes[i] <= time; i++) {
                skip = frameOffsets[i];
            }
            return new AudioInputStream(new Mp3Pcm(new ByteArrayInputStream(data, skip, data.length - skip)),
                    new AudioFormat(sampleRate, 16, channels, true, false), AudioSystem.NOT_SPECIFIED);
        }
        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
        AudioFormat f = in.getFormat();
        AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
        in = AudioSystem.getAudioInputStream(pcm, in);
        in.skip(pcm.getFrameSize() * (long) (time / 1000000.0 * pcm.getSampleRate()));
        return in;
    }

    public synchronized void realize() throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /** Starts the clock (and the sound); after the end of media it starts again from the beginning. */
    public void start() throws MediaException {
        long time;
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            if (mediaTime >= duration) {
                mediaTime = 0;
            }
            state = STARTED;
            startPlayback();
            time = mediaTime;
        }
        fire(PlayerListener.STARTED, Long.valueOf(time));
    }

    private void startPlayback() {
        startedAt = System.currentTimeMillis();
        run++;
        notifyAll();
        Thread thread = new Thread(new Playback(run, mediaTime), "SoundPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws MediaException {
        long time;
        synchronized (this) {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
            if (state != STARTED) {
                return;
            }
            mediaTime = getMediaTime();
            state = PREFETCHED;
            run++;
            notifyAll();
            time = mediaTime;
        }
        fire(PlayerListener.STOPPED, Long.valueOf(time));
    }

    public void deallocate() {
        try {
            stop();
        } catch (MediaException e) {
        }
        synchronized (this) {
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            run++;
            notifyAll();
        }
        MIDletBridge.removeMediaPlayer(this);
        fire(PlayerListener.CLOSED, null);
    }

    /** Times are clamped to 0..duration; a started player goes on playing from there. */
    public synchronized long setMediaTime(long time) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("not realized");
        }
        mediaTime = Math.max(0, Math.min(time, duration));
        if (state == STARTED) {
            startPlayback();
        }
        return mediaTime;
    }

    /**
     * Answers when CLOSED too, where JSR-135 throws IllegalStateException.
     */
    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Answers when CLOSED too, where JSR-135 throws IllegalStateException.
     */
    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return contentType;
    }

    /** Plays once: the project never loops a player. */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /** Events go out on the thread that caused them, outside the player's lock. */
    private void fire(String event, Object eventData) {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            ((PlayerListener) all[i]).playerUpdate(this, event, eventData);
        }
    }

    /**
     * Answers in any state; JSR-135 throws IllegalStateException while UNREALIZED or CLOSED.
     */
    public Control[] getControls() {
        return new Control[] {this};
    }

    /** "VolumeControl" and "MetaDataControl" (short or full names), and "VideoControl" for video. */
    public Control getControl(String type) {
        String name = type.substring(type.lastIndexOf('.') + 1);
        return name.equals("VolumeControl") || name.equals("MetaDataControl")
                || name.equals("VideoControl") && contentType.startsWith("video/") ? this : null;
    }

    public String[] getKeys() {
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }

    /**
     * Null and unknown keys give null here; JSR-135 throws IllegalArgumentException.
     */
    public String getKeyValue(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : (String) values.elementAt(i);
    }

    public int setLevel(int newLevel) {
        newLevel = Math.max(0, Math.min(100, newLevel));
        if (newLevel != level) {
            level = newLevel;
            fire(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        if (mute != muted) {
            muted = mute;
            fire(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    /** One start of the clock: plays the sound while it lasts, then posts endOfMedia when the clock passes the duration. */
    private final class Playback implements Runnable {
        private final int id;
        private final long from;

        Playback(int id, long from) {
            this.id = id;
            this.from = from;
        }

        private boolean current() {
            synchronized (SoundPlayer.this) {
                return run == id;
            }
        }

        public void run() {
            SourceDataLine line = null;
            try {
                try {
                    AudioInputStream in = open(from);
                    line = AudioSystem.getSourceDataLine(in.getFormat());
                    line.open(in.getFormat());
                    line.start();
                    byte[] buffer = new byte[4096];
                    for (int n; current() && (n = in.read(buffer, 0, buffer.length)) > 0; ) {
                        int gain = muted ? 0 : level;
                        for (int i = 0; gain < 100 && i + 1 < n; i += 2) {
                            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)) * gain / 100;
                            buffer[i] = (byte) sample;
                            buffer[i + 1] = (byte) (sample >> 8);
                        }
                        line.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // No audio device, video (no sound) or a part that does not decode: the clock runs on in silence.
                }
                // The line stays open until the clock passes the duration or stops, so its last buffer is heard.
                synchronized (SoundPlayer.this) {
                    while (run == id && getMediaTime() < duration) {
                        SoundPlayer.this.wait((duration - getMediaTime()) / 1000 + 1);
                    }
                    if (run != id) {
                        return;
                    }
                    mediaTime = duration;
                    state = PREFETCHED;
                    run++;
                }
            } catch (InterruptedException e) {
                return;
            } finally {
                if (line != null) {
                    line.close();
                }
            }
            fire(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
        }
    }

    /** MP3 frames decoded by jlayer, read as 16-bit little-endian PCM. */
    private static final class Mp3Pcm extends InputStream {
        private final Bitstream bits;
        private final Decoder decoder = new Decoder();
        private byte[] pcm = new byte[0];
        private int pos;

        Mp3Pcm(InputStream in) {
            bits = new Bitstream(in);
        }

        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            try {
                while (pos == pcm.length) {
                    Header h = bits.readFrame();
                    if (h == null) {
                        return -1;
                    }
                    SampleBuffer out = (SampleBuffer) decoder.decodeFrame(h, bits);
                    bits.closeFrame();
                    short[] samples = out.getBuffer();
                    pcm = new byte[out.getBufferLength() * 2];
                    for (int i = 0; i < pcm.length; i += 2) {
                        pcm[i] = (byte) samples[i / 2];
                        pcm[i + 1] = (byte) (samples[i / 2] >> 8);
                    }
                    pos = 0;
                }
            } catch (JavaLayerException e) {
                throw new IOException(e.toString());
            }
            int n = Math.min(len, pcm.length - pos);
            System.arraycopy(pcm, pos, b, off, n);
            pos += n;
            return n;
        }
    }
}
