/*
 * A process-wide singleton that gathers device facts into public fields and drives the system
 * AudioManager's mode and speakerphone. getPropoties fills the fields in one pass. It reads the
 * Build constants, then values parsed from /proc and /sys text files, then the first MAC and IPv4
 * address of an interface that is up and not loopback. has_gotten_infos turns true only after all
 * of that finishes without throwing. The audio methods act directly on the AudioManager, whose
 * mode and speaker state are device-wide.
 */
package com.zallarix.audio.audioclient;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息与音频模式：读取机型、CPU、内存、网卡信息，设置通话音频模式和外放
 */
public class MediaAudioDeviceManager {
    /**
     * 按 Build.MODEL 指定通话模式的机型，未列出的机型按厂商判断。
     */
    public static String[] NEED_USE_MODE_IN_CALL = {};
    public static String[] NEED_USE_MODE_IN_COMMUNICATION = {};
    public static String[] NEED_USE_MODE_NORMAL = {};

    /**
     * Maps each choice to its AudioManager mode constant, which setModeType passes on.
     */
    public enum ModeType {
        MODE_NORMAL(AudioManager.MODE_NORMAL),
        MODE_IN_CALL(AudioManager.MODE_IN_CALL),
        MODE_IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION);

        private final int value;

        ModeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MediaAudioDeviceManager instance;
    private final AudioManager mAudioManager;

    public String manufacturer;
    public String model;
    public String version;
    public String cpuName;
    public String macAddress;
    public String ipAddress;
    public String board;
    public String device;
    public String display;
    public String hardware;
    public String id;
    public String product;
    public String radio;
    public String serial;
    /**
     * 内存 GB，CPU 频率 kHz；读不到时为 0。
     */
    public long totalMem;
    public long cpuMaxFreq;
    public long cpuMinFreq;
    public List<String> cpuAbis = new ArrayList<>();
    public boolean has_gotten_infos = false;

    private MediaAudioDeviceManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static MediaAudioDeviceManager getInstance(Context context) {
        // Checked once without the lock for the common case, then again inside it, so two threads
        // racing past the first test build only one instance.
        if (instance == null) {
            synchronized (MediaAudioDeviceManager.class) {
                if (instance == null) {
                    // The application context avoids holding an activity; later calls return this
                    // instance whatever context they pass.
                    instance = new MediaAudioDeviceManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void getPropoties() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        version = Build.VERSION.RELEASE;
        board = Build.BOARD;
        device = Build.DEVICE;
        display = Build.DISPLAY;
        hardware = Build.HARDWARE;
        id = Build.ID;
        product = Build.PRODUCT;
        radio = Build.getRadioVersion();
        serial = Build.SERIAL;
        cpuAbis = Arrays.asList(Build.SUPPORTED_ABIS);
        // Falls back to Build.HARDWARE when cpuinfo has neither a Hardware nor a model name line.
        cpuName = readField("/proc/cpuinfo", hardware);
        // meminfo gives text such as "3874516 kB"; the first whitespace-separated token is the kB
        // count, and the "0 kB" fallback yields 0.
        String memKb = readField("/proc/meminfo", "0 kB").split("\\s+")[0];
        // kB to GB, rounded: 3874516 / 1024 / 1024 is about 3.69, which is stored as 4.
        totalMem = Math.round(Long.parseLong(memKb) / 1024.0 / 1024.0);
        // A missing sysfs file falls back to "0". Non-numeric text throws NumberFormatException
        // out of this method, which leaves has_gotten_infos false.
        cpuMaxFreq = Long.parseLong(readField("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "0"));
        cpuMinFreq = Long.parseLong(readField("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "0"));
        // macAddress and ipAddress are set only while null, so a second call keeps the first
        // values found.
        readNetwork();
        has_gotten_infos = true;
    }

    /**
     * The first line of a one-value file, or for "key : value" files (cpuinfo, meminfo) the value
     * of the first line that names the processor or the total memory. fallback when unreadable.
     */
    private static String readField(String path, String fallback) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            // Only /proc files are parsed as key: value; any other path returns its first line
            // trimmed.
            boolean keyed = path.startsWith("/proc/");
            while ((line = reader.readLine()) != null) {
                if (!keyed) {
                    return line.trim();
                }
                int colon = line.indexOf(':');
                // A line without a colon gets an empty key and never matches.
                String key = colon < 0 ? "" : line.substring(0, colon).trim();
                // The first matching line in file order wins, so in cpuinfo whichever of Hardware
                // or model name comes first is used. Example: "model name : X" gives "X".
                if (key.equals("Hardware") || key.equals("model name") || key.equals("MemTotal")) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException | RuntimeException e) {
            // falls back below
        }
        // An unreadable file, or one with no matching line, ends here.
        return fallback;
    }

    private void readNetwork() {
        try {
            // A null enumeration throws inside Collections.list, which the RuntimeException catch
            // absorbs.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isLoopback() || !nif.isUp()) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // The first non-empty MAC and the first IPv4 address are taken independently, so
                // they can come from different interfaces.
                if (macAddress == null && mac != null && mac.length > 0) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // %02x prints a signed byte as its unsigned value, so -1 becomes ff; bytes
                        // are joined with colons, as in aa:bb:cc.
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    macAddress = text.toString();
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (ipAddress == null && address instanceof Inet4Address) {
                        ipAddress = address.getHostAddress();
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // no network information
        }
    }

    /**
     * 通话音量（STREAM_VOICE_CALL）。
     */
    public int getPlayStreamVolume() {
        // Returns the voice-call stream's volume index, from 0 up to that stream's maximum, not a
        // fraction.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    public void setModeType(ModeType mt) {
        mAudioManager.setMode(mt.getValue());
    }

    /**
     * 恢复初始状态：关闭外放，并设回给定模式（未检测过模式时为 null，模式不变）。
     */
    public void setDefaultModeType(ModeType mt) {
        // Speakerphone is turned off in every case, before the optional mode change.
        mAudioManager.setSpeakerphoneOn(false);
        if (mt != null) {
            mAudioManager.setMode(mt.getValue());
        }
    }

    public void useOuterSpeakerProfile() {
        // Both profiles only turn the speakerphone on; they differ in name alone.
        switchToOuterSpeaker();
    }

    public void useSpeakerMicProfile() {
        switchToOuterSpeaker();
    }

    public void switchToOuterSpeaker() {
        mAudioManager.setSpeakerphoneOn(true);
    }
}
