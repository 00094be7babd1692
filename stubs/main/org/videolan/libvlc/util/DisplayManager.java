// Stand-in for libVLC's display manager (org.videolan.android:libvlc-all), a native video engine that
// cannot run on a JVM. Only what the app's code uses (the type of an attachViews parameter).
package org.videolan.libvlc.util;

public class DisplayManager {
}
