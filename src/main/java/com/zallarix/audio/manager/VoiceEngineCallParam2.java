/*
 * Carries call-start settings across a Parcel. The parent's fields go first, then four ints: chat
 * mode, VAD, PLR and FEC. The Parcel constructor reads in exactly the order writeToParcel writes,
 * so the two must change together.
 */
package com.zallarix.audio.manager;

import android.os.Parcel;

/**
 * 开启语音通话的参数 v2（StartCall）：v1 的参数加上通话模式、VAD、丢包重传与 FEC
 */
public class VoiceEngineCallParam2 extends VoiceEngineCallParam {
    private int chatMode;
    private int vad;
    private int usePLR;
    private int useFec;

    public VoiceEngineCallParam2() {
    }

    protected VoiceEngineCallParam2(Parcel in) {
        // The parent's fields are read before this class's own, matching writeToParcel, which also
        // calls super first; reordering either side would shift every int after it.
        super(in);
        chatMode = in.readInt();
        vad = in.readInt();
        usePLR = in.readInt();
        useFec = in.readInt();
    }

    /**
     * Lets a Parcel rebuild this subclass rather than the parent, so the receiver keeps the four
     * extra fields.
     */
    public static final Creator<VoiceEngineCallParam2> CREATOR = new Creator<VoiceEngineCallParam2>() {
        @Override
        public VoiceEngineCallParam2 createFromParcel(Parcel in) {
            return new VoiceEngineCallParam2(in);
        }

        @Override
        public VoiceEngineCallParam2[] newArray(int size) {
            return new VoiceEngineCallParam2[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(chatMode);
        dest.writeInt(vad);
        dest.writeInt(usePLR);
        dest.writeInt(useFec);
    }

    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public int getVad() {
        return vad;
    }

    public void setVad(int vad) {
        this.vad = vad;
    }

    public int getUsePLR() {
        return usePLR;
    }

    public void setUsePLR(int usePLR) {
        this.usePLR = usePLR;
    }

    public int getUseFec() {
        return useFec;
    }

    public void setUseFec(int useFec) {
        this.useFec = useFec;
    }
}
