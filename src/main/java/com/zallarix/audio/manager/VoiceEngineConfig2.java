/*
 * Holds the v2 Init settings: product name and id, speaker switching, log and library directories,
 * a live timeout, packet and login timeouts and a callback interval. Unlike VoiceEngineConfig it
 * has no uid, chat mode, VAD, FEC or PLR, and libDir is the last field on the wire. It is a
 * separate Parcelable, not a subclass, so a Parcel written by one class cannot be read as the
 * other.
 */
package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音引擎初始化参数 v2（Init），由调用方逐项设置后传给服务
 */
public class VoiceEngineConfig2 implements Parcelable {
    private String productName;
    private int productId;
    private int autoSwitchSpeeker;
    private String logDir;
    private int liveTimeOut;
    private int audioPktTimeOut;
    private int loginTimeout;
    private int cbInterval;
    private String libDir;

    public VoiceEngineConfig2() {
    }

    /**
     * Reads productName, productId, autoSwitchSpeeker, logDir, liveTimeOut, audioPktTimeOut,
     * loginTimeout, cbInterval, libDir in that order, mirroring writeToParcel; both must change
     * together.
     */
    protected VoiceEngineConfig2(Parcel in) {
        productName = in.readString();
        productId = in.readInt();
        autoSwitchSpeeker = in.readInt();
        logDir = in.readString();
        liveTimeOut = in.readInt();
        audioPktTimeOut = in.readInt();
        loginTimeout = in.readInt();
        cbInterval = in.readInt();
        libDir = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel; newArray returns an array of nulls for the framework to
     * fill.
     */
    public static final Creator<VoiceEngineConfig2> CREATOR = new Creator<VoiceEngineConfig2>() {
        @Override
        public VoiceEngineConfig2 createFromParcel(Parcel in) {
            return new VoiceEngineConfig2(in);
        }

        @Override
        public VoiceEngineConfig2[] newArray(int size) {
            return new VoiceEngineConfig2[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here; the reader gets them back as null.
        dest.writeString(productName);
        dest.writeInt(productId);
        dest.writeInt(autoSwitchSpeeker);
        dest.writeString(logDir);
        dest.writeInt(liveTimeOut);
        dest.writeInt(audioPktTimeOut);
        dest.writeInt(loginTimeout);
        dest.writeInt(cbInterval);
        // libDir is written last, so a field added after it must also be read after libDir.
        dest.writeString(libDir);
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getAutoSwitchSpeeker() {
        return autoSwitchSpeeker;
    }

    public void setAutoSwitchSpeeker(int autoSwitchSpeeker) {
        this.autoSwitchSpeeker = autoSwitchSpeeker;
    }

    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public int getLiveTimeOut() {
        return liveTimeOut;
    }

    public void setLiveTimeOut(int liveTimeOut) {
        this.liveTimeOut = liveTimeOut;
    }

    public int getAudioPktTimeOut() {
        return audioPktTimeOut;
    }

    public void setAudioPktTimeOut(int audioPktTimeOut) {
        this.audioPktTimeOut = audioPktTimeOut;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public int getCbInterval() {
        return cbInterval;
    }

    public void setCbInterval(int cbInterval) {
        this.cbInterval = cbInterval;
    }

    public String getLibDir() {
        return libDir;
    }

    public void setLibDir(String libDir) {
        this.libDir = libDir;
    }
}
