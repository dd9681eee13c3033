/*
 * Holds a standard and a high definition playback URL as two independent Strings, each null until
 * set.
 */
package com.torreren.pojos;

/**
 * 播放视频的url
 */
public class VideoUrl {
    
    private String SDUrl;
    private String HDUrl;
    
    public String getSDUrl() {
        return SDUrl;
    }
    public void setSDUrl(String sDUrl) {
        SDUrl = sDUrl;
    }
    public String getHDUrl() {
        return HDUrl;
    }
    public void setHDUrl(String hDUrl) {
        HDUrl = hDUrl;
    }
    
}
