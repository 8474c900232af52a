/*
 * Metronome engine that plays a high or low click from a shared SoundPool at the tempo held by a
 * DataSender. run() launches a separate max-priority thread whose loop polls static volatile
 * flags; the UI side steers it through the setters, setting change to make the loop reread bpm and
 * restart counting, pause to hold beats, and running false to end the loop. The SoundPool and its
 * sound map are static and built only by a Beat created while spLoaded is false, so later
 * instances reuse the same sounds.
 */
package taltalia.ventplaylist;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Beat implements Runnable  {
    /**
     * Interval between beats in milliseconds, recomputed from bpm whenever change is seen.
     */
    private double beatMillis;
    /**
     * These flags are static, so every Beat instance and the running thread share one state; the
     * instance setters below write these same fields. Those the beat thread reads are volatile, so
     * it sees each change made from the UI thread.
     */
    private static volatile boolean running;
    private static volatile boolean pause;
    private static volatile boolean change = true;
    private static boolean loaded;
    private static boolean spLoaded;
    private static volatile boolean isAccent;
    private long waitTime;
    /**
     * Position in the bar used to pick the accent, reset by setAccent and on each change;
     * beatCount instead counts beats since waitTime for timing.
     */
    private int barBeatCount = 1;
    private int beatCount = 1;
    private int bpm = -1;
    private int accent = 4;
    private DataSender sender;

    private static SoundPool soundPool;
    /**
     * Key 1 holds the sample id of the high click, key 2 that of the low click.
     */
    private static Map<Integer, Integer> soundPoolMap;

    @Override
    public void run() {
        Runnable runnable = new Runnable() {
            public void run() {
                running = true;
                change = true;
                waitTime = SystemClock.elapsedRealtime();

                while (running) {
                    if (change) {
                        bpm = sender.getBpm();
                        // Equals 60000 / bpm: at 120 bpm this gives 1000 / 2 = 500 ms. At 0 bpm
                        // the double division yields Infinity, so no beat ever comes due.
                        beatMillis = 1000 / ((double) bpm / 60);
                        beatCount = 1;
                        barBeatCount=1;
                        change = false;
                        waitTime = SystemClock.elapsedRealtime();
                    }
                    // Beat n is due at n × beatMillis after waitTime, so timing does not drift with
                    // loop jitter. While paused, beatCount does not advance, and after resuming
                    // any overdue beats play back to back.
                    if (!pause && (SystemClock.elapsedRealtime() - waitTime) >= (beatMillis * beatCount)) {
                        // With accent = 4, beats 1, 5, 9… have barBeatCount % 4 == 1 and play the
                        // high sound.
                        if (isAccent && barBeatCount%accent == 1) {
                            soundPool.play(soundPoolMap.get(1), 1, 1, 10, 0, 1f);
                            beatCount++;
                            barBeatCount++;
                        } else {
                            soundPool.play(soundPoolMap.get(2), 1, 1, 10, 0, 1f);
                            beatCount++;
                            barBeatCount++;
                        }
                    }
                }
            }
        };
        // The loop runs on this new thread, stored in MetronomeNew.thread; run() itself returns as
        // soon as the thread is started.
        MetronomeNew.thread = new Thread(runnable);
        MetronomeNew.thread.setPriority(Thread.MAX_PRIORITY);
        MetronomeNew.thread.start();

    }

    Beat(Cursor c, Context con, boolean isa) {
        // Only the first Beat, or the first after setSpLoaded(false), creates the pool and loads
        // the sound set chosen by column 1 of c.
        if (!spLoaded) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPoolMap = new HashMap<Integer, Integer>();

            setSounds(con,c.getInt(1));
            spLoaded = true;
        }

        sender = new DataSender();
        sender.setBpm(120);
        isAccent=isa;
    }
    Beat(Cursor c, Context con, boolean isa, Map<Integer, Integer>map) {
        this(c,con,isa);
        // Replaces the static map for every instance, after the delegated constructor may already
        // have filled it.
        soundPoolMap=map;
    }
    Beat(DataSender ds, Cursor c, Context con, boolean isa) {
        this(c,con,isa);
        sender=ds;
    }

    /**
     * Fills keys 1 and 2 for sets 1 to 3; any other id loads nothing. The listener sets loaded
     * when a sample finishes loading.
     */
    void setSounds(Context context,int setID) {
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        switch (setID){
            case 1:
                soundPoolMap.put(1, soundPool.load(context, R.raw.high_1, 1));
                soundPoolMap.put(2, soundPool.load(context, R.raw.low_1, 1));
                break;
            case 2:
                soundPoolMap.put(1, soundPool.load(context, R.raw.high_2, 1));
                soundPoolMap.put(2, soundPool.load(context, R.raw.low_2, 1));
                break;
            case 3:
                soundPoolMap.put(1, soundPool.load(context, R.raw.high_3, 1));
                soundPoolMap.put(2, soundPool.load(context, R.raw.low_3, 1));
                break;
        }
    }

    /**
     * Resets the shared flags: a running loop exits at its next check, and the next run starts
     * unpaused and rereads bpm.
     */
    void setStartVal(){
        running=false;
        pause=false;
        change=true;
    }
    void setPause(boolean pause) {
        this.pause=pause;
    }
    /**
     * Restarting the bar at 1 makes the next beat accented while accent is on, since 1 % 4 == 1.
     */
    void setAccent(boolean isAccent) {
        this.isAccent=isAccent;
        barBeatCount=1;
    }
    void setRunning(boolean running) {
        this.running=running;
    }
    void setChange(boolean change) {
        this.change=change;
    }

    static boolean isRunning() {
        return running;
    }
    static boolean isPause() {
        return pause;
    }
    public boolean isChange() {
        return change;
    }
    public boolean isAccent() {
        return isAccent;
    }
    static void setSpLoaded(boolean spLoaded) {
        Beat.spLoaded = spLoaded;
    }
}
