/*
 * Holds the engine's Init settings: an id, a product name, two directories, feature switches as
 * ints, several timeouts and a callback interval. The caller fills it through the setters, and it
 * crosses process boundaries as a Parcel. writeToParcel and the Parcel constructor must list the
 * thirteen fields in the same order, with ints and strings interleaved. Nothing checks the values;
 * unset ints stay 0 and unset strings stay null.
 */
package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音引擎初始化参数（Init），由调用方逐项设置后传给服务
 */
public class VoiceEngineConfig implements Parcelable {
    private int uid;
    private String productName;
    private int chatMode;
    private int autoSwitchSpeeker;
    private String fileDir;
    private int vad;
    private String libDir;
    private int useFec;
    private int heartbeatLiveTimeOut;
    private int usePLR;
    private int audioPktTimeOut;
    private int loginTimeout;
    private int cbInterval;

    public VoiceEngineConfig() {
    }

    /**
     * Reads uid, productName, chatMode, autoSwitchSpeeker, fileDir, vad, libDir, useFec,
     * heartbeatLiveTimeOut, usePLR, audioPktTimeOut, loginTimeout, cbInterval in exactly the order
     * writeToParcel writes them. A new field must go in at the same place in both methods, or
     * every later read gets the wrong value.
     */
    protected VoiceEngineConfig(Parcel in) {
        uid = in.readInt();
        // readString returns null where null was written, so an unset productName, fileDir or
        // libDir arrives as null.
        productName = in.readString();
        chatMode = in.readInt();
        autoSwitchSpeeker = in.readInt();
        fileDir = in.readString();
        vad = in.readInt();
        libDir = in.readString();
        useFec = in.readInt();
        heartbeatLiveTimeOut = in.readInt();
        usePLR = in.readInt();
        audioPktTimeOut = in.readInt();
        loginTimeout = in.readInt();
        cbInterval = in.readInt();
    }

    /**
     * Used by the Parcelable machinery to rebuild instances; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<VoiceEngineConfig> CREATOR = new Creator<VoiceEngineConfig>() {
        @Override
        public VoiceEngineConfig createFromParcel(Parcel in) {
            return new VoiceEngineConfig(in);
        }

        @Override
        public VoiceEngineConfig[] newArray(int size) {
            return new VoiceEngineConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that the Parcel constructor reads back.
        dest.writeInt(uid);
        dest.writeString(productName);
        dest.writeInt(chatMode);
        dest.writeInt(autoSwitchSpeeker);
        dest.writeString(fileDir);
        dest.writeInt(vad);
        dest.writeString(libDir);
        dest.writeInt(useFec);
        dest.writeInt(heartbeatLiveTimeOut);
        dest.writeInt(usePLR);
        dest.writeInt(audioPktTimeOut);
        dest.writeInt(loginTimeout);
        dest.writeInt(cbInterval);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public int getAutoSwitchSpeeker() {
        return autoSwitchSpeeker;
    }

    public void setAutoSwitchSpeeker(int autoSwitchSpeeker) {
        this.autoSwitchSpeeker = autoSwitchSpeeker;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public int getVad() {
        return vad;
    }

    public void setVad(int vad) {
        this.vad = vad;
    }

    public String getLibDir() {
        return libDir;
    }

    public void setLibDir(String libDir) {
        this.libDir = libDir;
    }

    public int getUseFec() {
        return useFec;
    }

    public void setUseFec(int useFec) {
        this.useFec = useFec;
    }

    public int getHeartbeatLiveTimeOut() {
        return heartbeatLiveTimeOut;
    }

    public void setHeartbeatLiveTimeOut(int heartbeatLiveTimeOut) {
        this.heartbeatLiveTimeOut = heartbeatLiveTimeOut;
    }

    public int getUsePLR() {
        return usePLR;
    }

    public void setUsePLR(int usePLR) {
        this.usePLR = usePLR;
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
}
