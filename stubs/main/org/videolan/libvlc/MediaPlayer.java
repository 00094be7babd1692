// Stand-in for libVLC's MediaPlayer (org.videolan.android:libvlc-all), a native video engine that
// cannot run on a JVM. Only what the app's code uses; same signatures as libVLC 3.x. It renders
// nothing, but plays like the real one: play() opens the media (an http(s) URI is requested from its
// server on a worker thread, a file or content URI must exist; else EncounteredError), the length is
// read from the MP4's mvhd box, the time runs by the main looper's clock (SystemClock.uptimeMillis)
// at the set rate with TimeChanged events and EndReached at the length, and every event is posted
// to the main looper.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    // Used when the media's MP4 header gives no length.
    private static final long DEFAULT_LENGTH_MS = 120_000L;
    private static final long TICK_MS = 250L; // media time between TimeChanged events

    private static final int IDLE = 0, OPENING = 1, PLAYING = 2, PAUSED = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private VLCVideoLayout layout;
    private boolean released;
    private int state = IDLE;
    // Bumped on every change that makes a pending open or tick stale.
    private int generation;
    private long length;
    private float rate = 1f;
    // While playing, the time is `time` plus the clock run since `since`, times the rate.
    private long time;
    private long since;
    private boolean tracksAnnounced;
    /**
     * The track lists are fixed, whatever the media holds; libVLC reports the tracks of the opened
     * media.
     */
    private final TrackDescription[] spuTracks = {new TrackDescription(-1, "Disable"), new TrackDescription(0, "Track 1")};
    private final TrackDescription[] audioTracks = {new TrackDescription(-1, "Disable"), new TrackDescription(1, "Track 1")};
    private int spuTrack = -1;
    private int audioTrack = 1;

    // The media names its LibVLC (for content URIs), so the player keeps none.
    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        if (!released) this.listener = listener;
    }

    public synchronized void setMedia(Media media) {
        if (released) return;
        generation++;
        this.media = media;
        state = IDLE;
        time = 0;
        length = 0;
        tracksAnnounced = false;
    }

    /**
     * This only stores the layout and nothing is drawn into it; libVLC attaches its video output
     * to the layout here.
     */
    public synchronized void attachViews(VLCVideoLayout layout, DisplayManager dm, boolean subtitles, boolean textureView) {
        if (!released) this.layout = layout;
    }

    public synchronized void detachViews() {
        layout = null;
    }

    public synchronized void play() {
        if (released || media == null) return;
        if (state == PAUSED) {
            startClock();
            post(new Event(Event.Playing));
            return;
        }
        if (state != IDLE) return;
        state = OPENING;
        time = 0;
        final int opening = ++generation;
        final Media m = media;
        post(new Event(Event.Opening));
        Thread worker = new Thread(() -> {
            long opened = open(m);
            main.post(() -> opened(opening, opened));
        }, "vlc-open");
        worker.setDaemon(true);
        worker.start();
    }

    // On the main looper: the outcome of the open started by play(), unless something came since.
    private synchronized void opened(int opening, long opened) {
        if (opening != generation) return;
        if (opened < 0) {
            state = IDLE;
            post(new Event(Event.EncounteredError));
            return;
        }
        length = opened;
        post(new Event(Event.LengthChanged, length));
        // Only one ESAdded is sent, for a text track, and only once; libVLC reports an ES event
        // for each stream the media has.
        if (!tracksAnnounced) {
            tracksAnnounced = true;
            post(new Event(Event.ESAdded, 2L)); // libVLC's track type 2 = text
        }
        startClock();
        post(new Event(Event.Playing));
    }

    public synchronized void pause() {
        if (released) return;
        if (state == OPENING) {
            generation++;
            state = IDLE;
            post(new Event(Event.Paused));
        } else if (state == PLAYING) {
            time = now();
            generation++;
            state = PAUSED;
            post(new Event(Event.Paused));
        }
    }

    public synchronized void stop() {
        if (released || media == null) return;
        generation++;
        state = IDLE;
        time = 0;
        post(new Event(Event.Stopped));
    }

    public synchronized void release() {
        if (released) return;
        released = true;
        generation++;
        state = IDLE;
        listener = null;
        media = null;
        layout = null;
    }

    public synchronized boolean isPlaying() {
        return !released && state == PLAYING;
    }

    public synchronized long getTime() {
        if (released || media == null) return -1;
        return now();
    }

    public synchronized long setTime(long ms) {
        if (released || (state != PLAYING && state != PAUSED)) return -1;
        time = Math.max(0, Math.min(ms, length));
        post(new Event(Event.TimeChanged, time));
        if (state == PLAYING) startClock();
        return time;
    }

    public synchronized long getLength() {
        return released ? -1 : length;
    }

    public synchronized void setRate(float rate) {
        if (released || rate <= 0) return;
        if (state == PLAYING) {
            time = now();
            this.rate = rate;
            startClock();
        } else {
            this.rate = rate;
        }
    }

    public synchronized float getRate() {
        return released ? -1 : rate;
    }

    /**
     * The delay is ignored and only success is reported; libVLC shifts the subtitle timing by it.
     */
    public synchronized boolean setSpuDelay(long microseconds) {
        return !released && media != null;
    }

    /**
     * Nothing is loaded; for any non-null URI on a live player it just returns true, whereas
     * libVLC adds the file to the media as a slave track.
     */
    public synchronized boolean addSlave(int type, Uri uri, boolean select) {
        return !released && media != null && uri != null;
    }

    public synchronized int getSpuTrack() {
        return released ? -1 : spuTrack;
    }

    public synchronized boolean setSpuTrack(int id) {
        if (released || !has(spuTracks, id)) return false;
        spuTrack = id;
        return true;
    }

    public synchronized TrackDescription[] getSpuTracks() {
        return released ? new TrackDescription[0] : spuTracks.clone();
    }

    public synchronized int getAudioTrack() {
        return released ? -1 : audioTrack;
    }

    public synchronized boolean setAudioTrack(int id) {
        if (released || !has(audioTracks, id)) return false;
        audioTrack = id;
        return true;
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return released ? new TrackDescription[0] : audioTracks.clone();
    }

    private static boolean has(TrackDescription[] tracks, int id) {
        for (TrackDescription t : tracks) if (t.id == id) return true;
        return false;
    }

    private long now() {
        if (state != PLAYING) return time;
        long run = (long) ((SystemClock.uptimeMillis() - since) * (double) rate);
        return Math.min(length, time + run);
    }

    // (Re)starts the clock from `time` and the chain of ticks; a stale chain stops itself.
    private void startClock() {
        state = PLAYING;
        since = SystemClock.uptimeMillis();
        final int ticking = ++generation;
        scheduleTick(ticking);
    }

    private void scheduleTick(final int ticking) {
        long left = Math.min(TICK_MS, length - time);
        long delay = Math.max(0, (long) Math.ceil(left / (double) rate));
        main.postDelayed(() -> tick(ticking), delay);
    }

    private synchronized void tick(int ticking) {
        if (ticking != generation || state != PLAYING) return;
        time = now();
        since = SystemClock.uptimeMillis();
        if (time >= length) {
            generation++;
            state = IDLE;
            post(new Event(Event.EndReached));
            return;
        }
        post(new Event(Event.TimeChanged, time));
        scheduleTick(ticking);
    }

    private void post(final Event event) {
        main.post(() -> {
            EventListener l;
            synchronized (MediaPlayer.this) {
                if (released) return;
                l = listener;
            }
            if (l != null) l.onEvent(event);
        });
    }

    // Opens the media on the worker thread: its length in ms, or -1 when it cannot be opened.
    private long open(Media m) {
        Uri uri = m.uri;
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme();
        try {
            switch (scheme) {
                case "http":
                case "https": {
                    HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    c.setConnectTimeout(10_000);
                    c.setReadTimeout(10_000);
                    c.setRequestProperty("Range", "bytes=0-");
                    try {
                        int code = c.getResponseCode();
                        if (code < 200 || code > 299) return -1;
                        try (InputStream in = c.getInputStream()) {
                            return mp4Length(in);
                        }
                    } finally {
                        c.disconnect();
                    }
                }
                case "file": {
                    File f = new File(uri.getPath());
                    if (!f.isFile()) return -1;
                    try (InputStream in = new FileInputStream(f)) {
                        return mp4Length(in);
                    }
                }
                case "content": {
                    try (InputStream in = m.libVLC.context.getContentResolver().openInputStream(uri)) {
                        return in == null ? -1 : mp4Length(in);
                    }
                }
                default:
                    return -1;
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    // The duration in the moov/mvhd box (versions 0 and 1), else DEFAULT_LENGTH_MS.
    private static long mp4Length(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        try {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type == 0x6D6F6F76) continue; // "moov": read on into its boxes
                if (type == 0x6D766864) { // "mvhd"
                    int version = in.readUnsignedByte();
                    in.skipNBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale > 0 && duration > 0 ? duration * 1000 / timescale : DEFAULT_LENGTH_MS;
                }
                if (size < header) return DEFAULT_LENGTH_MS; // size 0 (to the end) or broken
                in.skipNBytes(size - header);
            }
        } catch (EOFException e) {
            return DEFAULT_LENGTH_MS;
        }
    }

    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;

        public Event(int type) {
            super(type);
        }

        public Event(int type, long arg1) {
            super(type, arg1);
        }

        public long getTimeChanged() {
            return arg1;
        }

        public long getLengthChanged() {
            return arg1;
        }

        public float getBuffering() {
            return argf1;
        }

        public int getEsChangedType() {
            return (int) arg1;
        }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<MediaPlayer.Event> {
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
