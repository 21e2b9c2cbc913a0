/*
 * Carries the settings for one call and crosses component or process boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the thirteen fields in the same order and
 * with the same types. A new field must go at the same place in both, or every later field reads
 * shifted. The rest is plain getters and setters that perform no checks.
 */
package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开启语音通话的参数（StartCall）。netType 为 -1 时由 VoiceEngineImpl 检测并写回
 */
public class VoiceEngineCallParam implements Parcelable {
    /**
     * Until the setters run, strings are null and ints are 0; a null string survives the parcel
     * round trip as null.
     */
    private String asip;
    private int asport;
    private int pktVer;
    private int signalType;
    private int netType;
    private int peerUid;
    private String username;
    private String password;
    private int channelId;
    private int channelsid;
    private int gamesid;
    private String dgwParam;
    private int dgwType;

    public VoiceEngineCallParam() {
    }

    /**
     * The read order must mirror writeToParcel exactly; a mismatch fills fields with neighbouring
     * values instead of failing.
     */
    protected VoiceEngineCallParam(Parcel in) {
        asip = in.readString();
        asport = in.readInt();
        pktVer = in.readInt();
        signalType = in.readInt();
        netType = in.readInt();
        peerUid = in.readInt();
        username = in.readString();
        password = in.readString();
        channelId = in.readInt();
        channelsid = in.readInt();
        gamesid = in.readInt();
        dgwParam = in.readString();
        dgwType = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances; newArray only
     * sizes an empty array.
     */
    public static final Creator<VoiceEngineCallParam> CREATOR = new Creator<VoiceEngineCallParam>() {
        @Override
        public VoiceEngineCallParam createFromParcel(Parcel in) {
            return new VoiceEngineCallParam(in);
        }

        @Override
        public VoiceEngineCallParam[] newArray(int size) {
            return new VoiceEngineCallParam[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format that the Parcel constructor reads back, one value at a
        // time.
        dest.writeString(asip);
        dest.writeInt(asport);
        dest.writeInt(pktVer);
        dest.writeInt(signalType);
        dest.writeInt(netType);
        dest.writeInt(peerUid);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeInt(channelId);
        dest.writeInt(channelsid);
        dest.writeInt(gamesid);
        dest.writeString(dgwParam);
        dest.writeInt(dgwType);
    }

    /**
     * The setters accept any value, so a port out of range or a null address passes through
     * unchanged to whoever starts the call.
     */
    public String getAsip() {
        return asip;
    }

    public void setAsip(String asip) {
        this.asip = asip;
    }

    public int getAsport() {
        return asport;
    }

    public void setAsport(int asport) {
        this.asport = asport;
    }

    public int getPktVer() {
        return pktVer;
    }

    public void setPktVer(int pktVer) {
        this.pktVer = pktVer;
    }

    public int getSignalType() {
        return signalType;
    }

    public void setSignalType(int signalType) {
        this.signalType = signalType;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(int peerUid) {
        this.peerUid = peerUid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelsid() {
        return channelsid;
    }

    public void setChannelsid(int channelsid) {
        this.channelsid = channelsid;
    }

    public int getGamesid() {
        return gamesid;
    }

    public void setGamesid(int gamesid) {
        this.gamesid = gamesid;
    }

    public String getDgwParam() {
        return dgwParam;
    }

    public void setDgwParam(String dgwParam) {
        this.dgwParam = dgwParam;
    }

    public int getDgwType() {
        return dgwType;
    }

    public void setDgwType(int dgwType) {
        this.dgwType = dgwType;
    }
}
