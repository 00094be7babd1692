/*
 * Tears down a VLC player: it stops and releases the MediaPlayer, then releases the LibVLC
 * instance, skipping whichever is null. Each step has its own try block, so a throw from stop
 * still lets both releases run. Every mode runs the same sequence.
 */
package app.ui;

import ir.quadetor.app.PlayerActivity;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public final class PlayerReleaser implements Runnable {
    public final int mode;
    public final MediaPlayer mp;
    public final LibVLC lv;

    public PlayerReleaser(PlayerActivity activity, MediaPlayer mp, LibVLC lv, int mode) { this.mode = mode; this.mp = mp; this.lv = lv; }

    @Override public void run() {
        MediaPlayer mp = this.mp;
        LibVLC lv = this.lv;
        switch (mode) {
            case 0: {
                // mediaPlayer != null && stop()/release(); libVLC != null && release()
                if (mp != null) try { mp.stop(); } catch (Throwable ignored) {}
                if (mp != null) try { mp.release(); } catch (Throwable ignored) {}
                // LibVLC is released last, after the player that was built on it.
                if (lv != null) try { lv.release(); } catch (Throwable ignored) {}
                break;
            }
            case 1:
            default: {
                if (mp != null) try { mp.stop(); } catch (Throwable ignored) {}
                if (mp != null) try { mp.release(); } catch (Throwable ignored) {}
                if (lv != null) try { lv.release(); } catch (Throwable ignored) {}
                break;
            }
        }
    }
}
