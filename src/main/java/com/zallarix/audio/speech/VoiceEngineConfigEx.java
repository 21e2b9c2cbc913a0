/*
 * Holds the InitEx settings for the voice message engine: product name and id, user name, the
 * library, log, dya and download directories, plus the dyaLong and bOtherAudioApiFirst ints. It is
 * a plain bean rather than a Parcelable. Nothing validates the values, and unset fields stay null
 * or 0.
 */
package com.zallarix.audio.speech;

/**
 * 语音消息引擎初始化参数（InitEx）：产品、日志/录音/下载目录等，由调用方逐项设置
 */
public class VoiceEngineConfigEx {
    private String productName;
    private int productId;
    private String username;
    private String libDir;
    private String logDir;
    private String dyaDir;
    private String downloadDir;
    private int dyaLong;
    private int bOtherAudioApiFirst;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLibDir() {
        return libDir;
    }

    public void setLibDir(String libDir) {
        this.libDir = libDir;
    }

    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public String getDyaDir() {
        return dyaDir;
    }

    public void setDyaDir(String dyaDir) {
        this.dyaDir = dyaDir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public int getDyaLong() {
        return dyaLong;
    }

    public void setDyaLong(int dyaLong) {
        this.dyaLong = dyaLong;
    }

    /**
     * The accessors keep the field's lowercase b prefix, so the names are getbOtherAudioApiFirst
     * and setbOtherAudioApiFirst; callers must use this spelling.
     */
    public int getbOtherAudioApiFirst() {
        return bOtherAudioApiFirst;
    }

    public void setbOtherAudioApiFirst(int bOtherAudioApiFirst) {
        this.bOtherAudioApiFirst = bOtherAudioApiFirst;
    }
}
