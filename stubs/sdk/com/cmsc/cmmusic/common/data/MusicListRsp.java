// Stand-in for the China Mobile music SDK's song list reply (com.cmsc.cmmusic.common.data.MusicListRsp).
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class MusicListRsp extends Result {
	private String resCounter;
	private List<MusicInfo> musics;

	public void setResCounter(String resCounter) {
		this.resCounter = resCounter;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}

	public void setMusics(List<MusicInfo> musics) {
		this.musics = musics;
	}
}
