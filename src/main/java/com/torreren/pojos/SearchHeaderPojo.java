/*
 * Holds one String per search category for a search header. Every field starts as null, and each
 * getter returns exactly what its setter last stored, with no validation or conversion. No state
 * is shared with other classes, and the calls can come in any order.
 */
package com.torreren.pojos;

/**
 * 搜索数据模型
 */
public class SearchHeaderPojo {

    /**
     * Each category value is kept as an opaque String; this class never reads or interprets its
     * contents.
     */
    private String microblog; /*指令*/
    private String liveVideo_liveAudio;  /*直播视频/广播*/
    private String video_audio;       /*点播视频/广播*/
    private String subject;     /*专题*/
    
    private String column;       /*专栏*/
    private String netVideo;     /*网络视频*/
    private String lxMovie;      /*陆续电影*/
    private String lxTVProgram;     /*陆续电视剧*/
    private String lxAnime;     /*陆续动漫*/
    
    private String book;     /*书籍*/
    
    public String getMicroblog() {
		return microblog;
	}
	public void setMicroblog(String microblog) {
		this.microblog = microblog;
	}
	/**
	 * Getter and setter names copy the field names exactly, underscores included, as in
	 * getLiveVideo_liveAudio and getVideo_audio.
	 */
	public String getLiveVideo_liveAudio() {
		return liveVideo_liveAudio;
	}
	/**
	 * A null argument is accepted and simply clears the stored value; the same holds for every
	 * setter here.
	 */
	public void setLiveVideo_liveAudio(String liveVideo_liveAudio) {
		this.liveVideo_liveAudio = liveVideo_liveAudio;
	}
	public String getVideo_audio() {
		return video_audio;
	}
	public void setVideo_audio(String video_audio) {
		this.video_audio = video_audio;
	}
	public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getColumn() {
        return column;
    }
    public void setColumn(String column) {
        this.column = column;
    }
    public String getNetVideo() {
        return netVideo;
    }
    public void setNetVideo(String netVideo) {
        this.netVideo = netVideo;
    }
    public String getLxMovie() {
        return lxMovie;
    }
    public void setLxMovie(String lxMovie) {
        this.lxMovie = lxMovie;
    }
    public String getLxTVProgram() {
        return lxTVProgram;
    }
    public void setLxTVProgram(String lxTVProgram) {
        this.lxTVProgram = lxTVProgram;
    }
    public String getLxAnime() {
        return lxAnime;
    }
    public void setLxAnime(String lxAnime) {
        this.lxAnime = lxAnime;
    }
    public String getBook() {
        return book;
    }
    public void setBook(String book) {
        this.book = book;
    }
}
