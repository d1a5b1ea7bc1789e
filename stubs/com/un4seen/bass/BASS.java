/*
 * Stand-in for the un4seen BASS native audio engine. The native library can't run here (no
 * device, Robolectric on a plain JVM), so this class keeps the engine's state in Java and plays
 * no sound. It has only the members that the app's players call, with the engine's signatures,
 * plus BASS_ChannelGetAttribute/FloatValue so that attributes can be read back.
 *
 * Behaviour:
 * - A stream or "music" opens when its file exists; its length in bytes is the file size, read at
 *   a nominal 16000 bytes per second (128 kbit/s), the one rate used for every bytes/seconds
 *   conversion.
 * - URL streams open file: URLs and plain paths only; the whole file is handed to the
 *   DOWNLOADPROC in chunks, then a null buffer marks the end. Other schemes fail (no network).
 * - The position follows the time played on android.os.SystemClock.uptimeMillis(), faster or
 *   slower with the tempo attribute of a tempo stream. BASS_SYNC_END syncs run on the main
 *   looper when the remaining play time has passed.
 * - Configs, attributes and effect parameters are stored and read back.
 * - Errors are kept per thread for BASS_ErrorGetCode, which gives 0 after a success.
 */
package com.un4seen.bass;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Channels, effects, plugins and configs live in static maps keyed by handles from one shared
 * counter, so syncs and effects never share a handle value with a channel. Each channel's position
 * comes from its stored byte position plus the time elapsed since its start time. Play, seek,
 * tempo and sync changes re-post a single end task on the main looper, and a generation counter
 * makes any older task do nothing. Callbacks run outside the class lock.
 */
public class BASS {

    public static final int BASS_CONFIG_BUFFER = 0;
    public static final int BASS_CONFIG_UPDATEPERIOD = 1;
    public static final int BASS_CONFIG_FLOATDSP = 9;
    public static final int BASS_CONFIG_NET_TIMEOUT = 11;
    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_CONFIG_NET_AGENT = 16;
    public static final int BASS_CONFIG_NET_READTIMEOUT = 37;
    public static final int BASS_CONFIG_VERIFY_NET = 52;

    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_ATTRIB_PAN = 3;

    public static final int BASS_FX_DX8_ECHO = 3;
    public static final int BASS_FX_DX8_FLANGER = 4;
    public static final int BASS_FX_DX8_REVERB = 8;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static class BASS_CHANNELINFO {
        public int freq;
        public int chans;
    }

    public static class BASS_DX8_ECHO {
        public float fWetDryMix;
    }

    public static class BASS_DX8_FLANGER {
        public float fDepth;
    }

    public static class BASS_DX8_REVERB {
        public float fReverbMix;
    }

    /** Holder that BASS_ChannelGetAttribute fills. */
    public static class FloatValue {
        public float value;
    }

    // ---- internal values ----

    /** Nominal rate: file bytes per second of playing time (128 kbit/s). */
    private static final int BYTES_PER_SECOND = 16000;
    private static final int INFO_FREQ = 44100;
    private static final int INFO_CHANS = 2;
    private static final int CONFIG_ANDROID_SESSIONID = 62;
    private static final int SESSION_ID = 4097;
    private static final int URL_CHUNK = 65536;

    private static final int ERROR_OK = 0;
    private static final int ERROR_FILEOPEN = 2;
    private static final int ERROR_HANDLE = 5;
    private static final int ERROR_POSITION = 7;
    private static final int ERROR_INIT = 8;
    private static final int ERROR_ALREADY = 14;
    private static final int ERROR_ILLTYPE = 19;
    private static final int ERROR_ILLPARAM = 20;
    private static final int ERROR_NOPLAY = 24;
    private static final int ERROR_NOTAVAIL = 37;
    private static final int ERROR_DECODE = 38;

    private static final int ATTRIB_FREQ = 1;
    private static final int ATTRIB_VOL = 2;
    private static final int ATTRIB_TEMPO = 0x10000;
    private static final int ATTRIB_TEMPO_PITCH = 0x10001;

    private static final int SYNC_TYPE_MASK = 0x00ffffff;
    private static final int SYNC_ONETIME = 0x80000000;

    /** Effect type -> its parameter class. */
    private static final Map<Integer, Class<?>> FX_PARAMS = new HashMap<>();

    static {
        FX_PARAMS.put(BASS_FX_DX8_ECHO, BASS_DX8_ECHO.class);
        FX_PARAMS.put(BASS_FX_DX8_FLANGER, BASS_DX8_FLANGER.class);
        FX_PARAMS.put(BASS_FX_DX8_REVERB, BASS_DX8_REVERB.class);
        FX_PARAMS.put(0x10003, BASS_FX.BASS_BFX_VOLUME.class);
        FX_PARAMS.put(0x10004, BASS_FX.BASS_BFX_PEAKEQ.class);
        FX_PARAMS.put(0x10008, BASS_FX.BASS_BFX_DAMP.class);
        FX_PARAMS.put(0x10009, BASS_FX.BASS_BFX_AUTOWAH.class);
        FX_PARAMS.put(0x10011, BASS_FX.BASS_BFX_COMPRESSOR2.class);
        FX_PARAMS.put(0x10013, BASS_FX.BASS_BFX_BQF.class);
    }

    private static final int KIND_STREAM = 0;
    private static final int KIND_MUSIC = 1;
    private static final int KIND_TEMPO = 2;

    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private static final class Chan {
        int handle;
        int kind;
        int flags;
        long size;          // bytes of the file (streams and musics)
        Chan source;        // tempo streams: the decoding source
        int state = STOPPED;
        long pos;           // bytes, at startMs while playing
        long startMs;
        int gen;            // bumped to cancel a scheduled end sync
        Handler handler;
        Runnable endTask;
        final Map<Integer, Float> attribs = new HashMap<>();
        final List<Sync> syncs = new ArrayList<>();
    }

    private static final class Sync {
        int handle;
        int type;
        SYNCPROC proc;
        Object user;
    }

    private static final class Fx {
        int handle;
        Chan chan;
        Class<?> paramClass;
        final Map<Integer, Object> params = new HashMap<>();  // key: PEAKEQ band, else 0
    }

    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> ERROR_OK);
    private static final Map<Integer, Chan> channels = new HashMap<>();
    private static final Map<Integer, Fx> effects = new HashMap<>();
    private static final Map<Integer, String> plugins = new HashMap<>();
    private static final Map<Integer, Integer> configs = new HashMap<>();
    private static final Map<Integer, Object> configPtrs = new HashMap<>();
    private static boolean initialized;
    private static boolean started;
    private static float volume = 1;
    private static int nextHandle = 1;

    private static boolean fail(int code) {
        error.set(code);
        return false;
    }

    private static boolean ok() {
        error.set(ERROR_OK);
        return true;
    }

    private static Chan chan(int handle) {
        Chan c = channels.get(handle);
        if (c == null)
            error.set(ERROR_HANDLE);
        return c;
    }

    // ---- engine ----

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    /**
     * Any option is stored and the call always succeeds; the real engine rejects options it does
     * not know with BASS_ERROR_ILLPARAM.
     */
    public static synchronized boolean BASS_SetConfig(int option, int value) {
        configs.put(option, value);
        return ok();
    }

    public static synchronized boolean BASS_SetConfigPtr(int option, Object value) {
        configPtrs.put(option, value);
        return ok();
    }

    public static synchronized int BASS_GetConfig(int option) {
        ok();
        // While initialized this gives a fixed session id instead of one from the Android audio
        // system.
        if (option == CONFIG_ANDROID_SESSIONID)
            return initialized ? SESSION_ID : 0;
        Integer v = configs.get(option);
        return v != null ? v : 0;
    }

    /**
     * The device, freq and flags arguments are ignored here; the real engine opens the named
     * output device with them.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized)
            return fail(ERROR_ALREADY);
        initialized = true;
        return ok();
    }

    public static synchronized boolean BASS_Start() {
        if (!initialized)
            return fail(ERROR_INIT);
        started = true;
        return ok();
    }

    /** Frees every channel, effect and sync; configs and plugins stay. */
    public static synchronized boolean BASS_Free() {
        if (!initialized)
            return fail(ERROR_INIT);
        for (Chan c : new ArrayList<>(channels.values()))
            free(c);
        initialized = false;
        started = false;
        return ok();
    }

    /**
     * Any existing file counts as a loaded plugin, and nothing is loaded or checked; the real
     * engine fails on a file that is not a valid add-on.
     */
    public static synchronized int BASS_PluginLoad(String file, int flags) {
        if (file == null || !new File(file).isFile()) {
            fail(ERROR_FILEOPEN);
            return 0;
        }
        for (Map.Entry<Integer, String> e : plugins.entrySet()) {
            if (e.getValue().equals(file)) {
                ok();
                return e.getKey();
            }
        }
        int h = nextHandle++;
        plugins.put(h, file);
        ok();
        return h;
    }

    /** handle 0 frees every plugin. */
    public static synchronized boolean BASS_PluginFree(int handle) {
        if (handle == 0) {
            plugins.clear();
            return ok();
        }
        if (plugins.remove(handle) == null)
            return fail(ERROR_HANDLE);
        return ok();
    }

    /**
     * The value is only stored and changes no output, while the real engine sets the device's
     * output volume.
     */
    public static synchronized boolean BASS_SetVolume(float value) {
        if (!initialized)
            return fail(ERROR_INIT);
        if (value < 0 || value > 1)
            return fail(ERROR_ILLPARAM);
        volume = value;
        return ok();
    }

    // ---- streams ----

    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        return openFile(file, offset, length, flags, KIND_STREAM);
    }

    /**
     * Any readable file loads as music, because openFile checks no format; the real engine accepts
     * only the tracker module formats it knows.
     */
    public static synchronized int BASS_MusicLoad(String file, long offset, int length, int flags, int freq) {
        return openFile(file, offset, length, flags, KIND_MUSIC);
    }

    private static int openFile(String path, long offset, long length, int flags, int kind) {
        if (!initialized) {
            fail(ERROR_INIT);
            return 0;
        }
        File f = path != null ? new File(path) : null;
        // Only existence, readability and offset are checked; the real engine also parses the
        // audio and fails on a format it cannot decode.
        if (f == null || !f.isFile() || !f.canRead() || offset < 0 || offset > f.length()) {
            fail(ERROR_FILEOPEN);
            return 0;
        }
        long size = f.length() - offset;
        if (length > 0 && length < size)
            size = length;
        return register(kind, flags, size, null);
    }

    private static int register(int kind, int flags, long size, Chan source) {
        Chan c = new Chan();
        c.handle = nextHandle++;
        c.kind = kind;
        c.flags = flags;
        c.size = size;
        c.source = source;
        channels.put(c.handle, c);
        ok();
        return c.handle;
    }

    /**
     * Opens file: URLs and plain paths. The file is handed to proc (if any) in chunks, then a null
     * buffer ends the download, all before this returns; the stream then counts as fully
     * downloaded. Other schemes fail with BASS_ERROR_FILEOPEN.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        File f = urlToFile(url);
        synchronized (BASS.class) {
            if (!initialized) {
                fail(ERROR_INIT);
                return 0;
            }
            if (f == null || !f.isFile() || !f.canRead() || offset < 0 || offset > f.length()) {
                fail(ERROR_FILEOPEN);
                return 0;
            }
        }
        long size = f.length() - offset;
        if (proc != null) {
            // Fed outside the lock: the callback may call back into BASS from other threads.
            try (InputStream in = new FileInputStream(f)) {
                long skip = offset;
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0)
                        throw new IOException("skip");
                    skip -= n;
                }
                byte[] buf = new byte[URL_CHUNK];
                int n;
                while ((n = in.read(buf)) > 0)
                    proc.DOWNLOADPROC(ByteBuffer.wrap(Arrays.copyOf(buf, n)), n, user);
            } catch (IOException e) {
                error.set(ERROR_FILEOPEN);
                return 0;
            }
            proc.DOWNLOADPROC(null, 0, user);
        }
        synchronized (BASS.class) {
            if (!initialized) {
                fail(ERROR_INIT);
                return 0;
            }
            return register(KIND_STREAM, flags, size, null);
        }
    }

    private static File urlToFile(String url) {
        if (url == null || url.isEmpty())
            return null;
        if (url.regionMatches(true, 0, "file:", 0, 5)) {
            try {
                return new File(new URI(url));
            } catch (Exception e) {
                // Not a well-formed URI (e.g. unescaped spaces): take the path as written.
                String p = url.substring(5);
                if (p.startsWith("//")) {
                    int slash = p.indexOf('/', 2);
                    if (slash < 0)
                        return null;
                    p = p.substring(slash);
                }
                return new File(p);
            }
        }
        if (url.startsWith("/"))
            return new File(url);
        return null;
    }

    /** Only tempo streams (BASS_FX) are made here; called by BASS_FX.BASS_FX_TempoCreate. */
    static synchronized int tempoCreate(int source, int flags) {
        Chan src = chan(source);
        if (src == null)
            return 0;
        if ((src.flags & BASS_STREAM_DECODE) == 0) {
            fail(ERROR_DECODE);
            return 0;
        }
        return register(KIND_TEMPO, flags, 0, src);
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        if (c.kind == KIND_MUSIC)
            return fail(ERROR_HANDLE);
        free(c);
        return ok();
    }

    public static synchronized boolean BASS_MusicFree(int handle) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        if (c.kind != KIND_MUSIC)
            return fail(ERROR_HANDLE);
        free(c);
        return ok();
    }

    private static void free(Chan c) {
        if (channels.get(c.handle) != c)
            return;
        c.state = STOPPED;
        cancelEnd(c);
        channels.remove(c.handle);
        c.syncs.clear();
        for (Iterator<Fx> it = effects.values().iterator(); it.hasNext(); ) {
            if (it.next().chan == c)
                it.remove();
        }
        if (c.source != null && (c.flags & BASS_FX.BASS_FX_FREESOURCE) != 0)
            free(c.source);
    }

    /** Both modes give the file size: a stream is fully read or downloaded once it opens. */
    public static synchronized long BASS_StreamGetFilePosition(int handle, int mode) {
        Chan c = chan(handle);
        if (c == null)
            return -1;
        while (c.source != null)
            c = c.source;
        if (c.kind != KIND_STREAM) {
            fail(ERROR_HANDLE);
            return -1;
        }
        if (mode != BASS_FILEPOS_END && mode != BASS_FILEPOS_BUFFER) {
            fail(ERROR_NOTAVAIL);
            return -1;
        }
        ok();
        return c.size;
    }

    // ---- channels ----

    private static long length(Chan c) {
        return c.source != null ? length(c.source) : c.size;
    }

    /** Play speed factor from the tempo attribute (percent) of a tempo stream. */
    private static double rate(Chan c) {
        Float t = c.attribs.get(ATTRIB_TEMPO);
        if (c.kind != KIND_TEMPO || t == null)
            return 1;
        return Math.max(0.05, 1 + t / 100.0);
    }

    private static long position(Chan c) {
        long p = c.pos;
        if (c.state == PLAYING) {
            long ms = SystemClock.uptimeMillis() - c.startMs;
            p += (long) (ms * BYTES_PER_SECOND * rate(c) / 1000);
        }
        return Math.min(p, length(c));
    }

    /** Freezes the played position into pos and restarts the clock from now. */
    private static void foldClock(Chan c) {
        c.pos = position(c);
        c.startMs = SystemClock.uptimeMillis();
    }

    private static void cancelEnd(Chan c) {
        c.gen++;
        if (c.handler != null && c.endTask != null)
            c.handler.removeCallbacks(c.endTask);
        c.handler = null;
        c.endTask = null;
    }

    /** Cancels any pending end sync and, if the channel plays and has one, posts it anew. */
    private static void scheduleEnd(final Chan c) {
        cancelEnd(c);
        if (c.state != PLAYING || !hasEndSync(c))
            return;
        Looper main = Looper.getMainLooper();
        if (main == null)
            return;
        long remaining = Math.max(0, length(c) - position(c));
        long delay = (long) Math.ceil(remaining * 1000.0 / (BYTES_PER_SECOND * rate(c)));
        final int gen = c.gen;
        c.handler = new Handler(main);
        c.endTask = () -> reachEnd(c, gen);
        c.handler.postDelayed(c.endTask, delay);
    }

    private static boolean hasEndSync(Chan c) {
        for (Sync s : c.syncs) {
            if ((s.type & SYNC_TYPE_MASK) == BASS_SYNC_END)
                return true;
        }
        return false;
    }

    private static void reachEnd(Chan c, int gen) {
        List<Sync> due = new ArrayList<>();
        synchronized (BASS.class) {
            if (c.gen != gen || channels.get(c.handle) != c || c.state != PLAYING)
                return;
            c.pos = length(c);
            c.state = STOPPED;
            c.handler = null;
            c.endTask = null;
            for (Iterator<Sync> it = c.syncs.iterator(); it.hasNext(); ) {
                Sync s = it.next();
                if ((s.type & SYNC_TYPE_MASK) == BASS_SYNC_END) {
                    due.add(s);
                    if ((s.type & SYNC_ONETIME) != 0)
                        it.remove();
                }
            }
        }
        for (Sync s : due)
            s.proc.SYNCPROC(s.handle, c.handle, 0, s.user);
    }

    public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        if (chan(handle) == null)
            return false;
        if (info == null)
            return fail(ERROR_ILLPARAM);
        // Every channel reports 44100 Hz stereo whatever its file holds; the real engine reports
        // the channel's actual format.
        info.freq = INFO_FREQ;
        info.chans = INFO_CHANS;
        return ok();
    }

    /**
     * Plays from the current position; from 0 when restart is true or the channel has played to
     * its end. Decoding channels can't be played.
     */
    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        if ((c.flags & BASS_STREAM_DECODE) != 0)
            return fail(ERROR_DECODE);
        if (c.state == PLAYING && !restart)
            return ok();
        foldClock(c);
        if (restart || c.pos >= length(c))
            c.pos = 0;
        c.state = PLAYING;
        scheduleEnd(c);
        return ok();
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        if (c.state == PAUSED)
            return fail(ERROR_ALREADY);
        if (c.state != PLAYING)
            return fail(ERROR_NOPLAY);
        foldClock(c);
        c.state = PAUSED;
        cancelEnd(c);
        return ok();
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        foldClock(c);
        c.state = STOPPED;
        cancelEnd(c);
        return ok();
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Chan c = chan(handle);
        if (c == null)
            return -1;
        if (mode != BASS_POS_BYTE) {
            fail(ERROR_NOTAVAIL);
            return -1;
        }
        ok();
        return length(c);
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Chan c = chan(handle);
        if (c == null)
            return -1;
        if (mode != BASS_POS_BYTE) {
            fail(ERROR_NOTAVAIL);
            return -1;
        }
        ok();
        return position(c);
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        if (mode != BASS_POS_BYTE)
            return fail(ERROR_NOTAVAIL);
        if (pos < 0 || pos > length(c))
            return fail(ERROR_POSITION);
        c.pos = pos;
        c.startMs = SystemClock.uptimeMillis();
        scheduleEnd(c);
        return ok();
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        if (chan(handle) == null)
            return -1;
        ok();
        return (double) pos / BYTES_PER_SECOND;
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        if (chan(handle) == null)
            return -1;
        ok();
        return (long) (pos * BYTES_PER_SECOND);
    }

    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Chan c = chan(handle);
        if (c == null)
            return 0;
        if (proc == null) {
            fail(ERROR_ILLPARAM);
            return 0;
        }
        // The param argument is ignored, and only BASS_SYNC_END syncs ever fire, so syncs of any
        // other type are kept but never called, unlike the real engine.
        Sync s = new Sync();
        s.handle = nextHandle++;
        s.type = type;
        s.proc = proc;
        s.user = user;
        c.syncs.add(s);
        scheduleEnd(c);
        ok();
        return s.handle;
    }

    /** The tempo attributes belong to tempo streams; changing the tempo changes the play speed. */
    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        if ((attrib == ATTRIB_TEMPO || attrib == ATTRIB_TEMPO_PITCH) && c.kind != KIND_TEMPO)
            return fail(ERROR_ILLTYPE);
        foldClock(c);
        c.attribs.put(attrib, value);
        if (attrib == ATTRIB_TEMPO && c.state == PLAYING)
            scheduleEnd(c);
        return ok();
    }

    /** Reads back an attribute; never set, it reads its neutral value. */
    public static synchronized boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        if ((attrib == ATTRIB_TEMPO || attrib == ATTRIB_TEMPO_PITCH) && c.kind != KIND_TEMPO)
            return fail(ERROR_ILLTYPE);
        if (value == null)
            return fail(ERROR_ILLPARAM);
        Float v = c.attribs.get(attrib);
        if (v != null)
            value.value = v;
        else if (attrib == ATTRIB_FREQ)
            value.value = INFO_FREQ;
        else if (attrib == ATTRIB_VOL)
            value.value = 1;
        else
            value.value = 0;
        return ok();
    }

    // ---- effects ----

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        Chan c = chan(handle);
        if (c == null)
            return 0;
        Class<?> cls = FX_PARAMS.get(type);
        if (cls == null) {
            fail(ERROR_ILLTYPE);
            return 0;
        }
        Fx fx = new Fx();
        fx.handle = nextHandle++;
        fx.chan = c;
        fx.paramClass = cls;
        effects.put(fx.handle, fx);
        ok();
        return fx.handle;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Chan c = chan(handle);
        if (c == null)
            return false;
        Fx f = effects.get(fx);
        if (f == null || f.chan != c)
            return fail(ERROR_HANDLE);
        effects.remove(fx);
        return ok();
    }

    /** params must be the effect type's parameter class; a PEAKEQ keeps one set per band. */
    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        Fx fx = effects.get(handle);
        if (fx == null)
            return fail(ERROR_HANDLE);
        if (params == null || params.getClass() != fx.paramClass)
            return fail(ERROR_ILLPARAM);
        Object copy = newParams(fx.paramClass);
        copyFields(params, copy);
        fx.params.put(paramKey(params), copy);
        return ok();
    }

    /** Fills params with the last set values (for a PEAKEQ, of the band in params.lBand). */
    public static synchronized boolean BASS_FXGetParameters(int handle, Object params) {
        Fx fx = effects.get(handle);
        if (fx == null)
            return fail(ERROR_HANDLE);
        if (params == null || params.getClass() != fx.paramClass)
            return fail(ERROR_ILLPARAM);
        int key = paramKey(params);
        Object stored = fx.params.get(key);
        if (stored == null)
            stored = newParams(fx.paramClass);
        copyFields(stored, params);
        if (params instanceof BASS_FX.BASS_BFX_PEAKEQ)
            ((BASS_FX.BASS_BFX_PEAKEQ) params).lBand = key;
        return ok();
    }

    private static int paramKey(Object params) {
        return params instanceof BASS_FX.BASS_BFX_PEAKEQ ? ((BASS_FX.BASS_BFX_PEAKEQ) params).lBand : 0;
    }

    private static Object newParams(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : from.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()))
                    f.set(to, f.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
