// Stand-in for the Vitamio player (io.vov.vitamio.MediaPlayer): a plain player with no renderer. prepareAsync
// fetches the playlist URL over HTTP and reads the duration from its #EXTINF lines (following a master playlist's
// first variant), then reports prepared; start, pause, seekTo and getCurrentPosition follow the clock; completion
// comes at the end; a failed fetch reports through the error listener. Listener callbacks come on the main thread.
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MediaPlayer {
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	private final Handler main = new Handler(Looper.getMainLooper());
	private String url;
	private Map<String, String> headers;
	// Bumped by reset/release so a fetch still running is ignored.
	private int generation;
	private boolean prepared;
	private boolean playing;
	private long duration;
	private long position;
	private long startedAt;
	private String metaEncoding;

	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnBufferingUpdateListener onBufferingUpdate;
	private OnInfoListener onInfo;
	private OnSeekCompleteListener onSeekComplete;
	private OnVideoSizeChangedListener onVideoSizeChanged;
	private OnTimedTextListener onTimedText;

	private final Runnable complete = new Runnable() {
		public void run() {
			position = duration;
			playing = false;
			if (onCompletion != null)
				onCompletion.onCompletion(MediaPlayer.this);
		}
	};

	public MediaPlayer(Context context) {
	}

	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
		if (uri == null)
			throw new IOException("no data source");
		this.url = uri.toString();
		this.headers = headers;
	}

	public void prepareAsync() {
		final int gen = ++generation;
		final String from = url;
		Thread t = new Thread("vitamio-prepare") {
			public void run() {
				long ms = -1;
				try {
					ms = playlistDuration(from);
				} catch (Exception e) {
				}
				final long result = ms;
				main.post(new Runnable() {
					public void run() {
						if (gen != generation)
							return;
						if (result < 0) {
							if (onError != null)
								onError.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
							return;
						}
						duration = result;
						position = 0;
						prepared = true;
						// Fired once with 100 at prepare and never during play, whereas Vitamio
						// reports buffering progress as a network stream loads.
						if (onBufferingUpdate != null)
							onBufferingUpdate.onBufferingUpdate(MediaPlayer.this, 100);
						if (onPrepared != null)
							onPrepared.onPrepared(MediaPlayer.this);
					}
				});
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Sum of the #EXTINF durations in ms; a master playlist is followed to its first variant. */
	private long playlistDuration(String from) throws IOException {
		double seconds = 0;
		String variant = null;
		boolean nextIsVariant = false;
		HttpURLConnection conn = (HttpURLConnection) new URL(from).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (headers != null)
			for (Map.Entry<String, String> h : headers.entrySet())
				conn.setRequestProperty(h.getKey(), h.getValue());
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				} else if (line.startsWith("#EXT-X-STREAM-INF")) {
					nextIsVariant = true;
				} else if (nextIsVariant && line.length() > 0 && !line.startsWith("#")) {
					if (variant == null)
						variant = new URL(new URL(from), line).toString();
					nextIsVariant = false;
				}
			}
			in.close();
		} finally {
			conn.disconnect();
		}
		if (seconds == 0 && variant != null)
			return playlistDuration(variant);
		return (long) (seconds * 1000);
	}

	public void start() {
		if (!prepared || playing)
			return;
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
	}

	public void pause() {
		if (!playing)
			return;
		position = getCurrentPosition();
		playing = false;
		main.removeCallbacks(complete);
	}

	public void stop() {
		pause();
		prepared = false;
	}

	public void reset() {
		stop();
		generation++;
		url = null;
		position = 0;
		duration = 0;
	}

	public void release() {
		reset();
		onPrepared = null;
		onCompletion = null;
		onError = null;
		onBufferingUpdate = null;
		onInfo = null;
		onSeekComplete = null;
		onVideoSizeChanged = null;
		onTimedText = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void seekTo(long msec) {
		if (!prepared)
			return;
		position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
		if (playing) {
			startedAt = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
		main.post(new Runnable() {
			public void run() {
				if (onSeekComplete != null)
					onSeekComplete.onSeekComplete(MediaPlayer.this);
			}
		});
	}

	private void scheduleCompletion() {
		main.removeCallbacks(complete);
		if (duration > 0)
			main.postDelayed(complete, Math.max(0, duration - position));
	}

	public long getCurrentPosition() {
		long pos = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
		return duration > 0 ? Math.min(pos, duration) : pos;
	}

	public long getDuration() {
		return duration;
	}

	// No renderer: the video size stays unknown (0).
	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public float getVideoAspectRatio() {
		return 0f;
	}

	/** null: every capability (pause, seek) is available. */
	public Metadata getMetadata() {
		return null;
	}

	/**
	 * Always false, and MEDIA_INFO_BUFFERING_START/END are never sent; Vitamio reports buffering
	 * of network streams through both.
	 */
	public boolean isBuffering() {
		return false;
	}

	public String getMetaEncoding() {
		return metaEncoding;
	}

	public void setMetaEncoding(String encoding) {
		metaEncoding = encoding;
	}

	/**
	 * Ignored: no frame is drawn, whereas Vitamio renders video onto this surface.
	 */
	public void setDisplay(SurfaceHolder holder) {
	}

	public void setVideoChroma(int chroma) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	/**
	 * Ignored, as no sound is produced at all; Vitamio applies these levels to its audio output.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
	}

	public void setVideoQuality(int quality) {
	}

	public void setBufferSize(long bufSize) {
	}

	/**
	 * Always empty, so findTrackFromTrackInfo, getAudioTrack and getTimedTextTrack report no
	 * track; Vitamio lists the stream's audio, video and subtitle tracks.
	 */
	public TrackInfo[] getTrackInfo(String encoding) {
		return new TrackInfo[0];
	}

	public SparseArray<MediaFormat> findTrackFromTrackInfo(int mediaTrackType, TrackInfo[] trackInfo) {
		return new SparseArray<MediaFormat>();
	}

	public int getAudioTrack() {
		return -1;
	}

	public void selectTrack(int index) {
	}

	public int getTimedTextTrack() {
		return -1;
	}

	public void setTimedTextShown(boolean shown) {
	}

	public void setTimedTextEncoding(String encoding) {
	}

	public int getTimedTextLocation() {
		return -1;
	}

	/**
	 * The subtitle file is ignored; Vitamio loads it and delivers its text through the timed-text
	 * listener.
	 */
	public void addTimedTextSource(String subPath) {
	}

	public String getTimedTextPath() {
		return null;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		onBufferingUpdate = l;
	}

	/**
	 * Kept but never called, unlike Vitamio, which sends buffering and other info events here.
	 */
	public void setOnInfoListener(OnInfoListener l) {
		onInfo = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		onSeekComplete = l;
	}

	/**
	 * Kept but never called, unlike Vitamio, which reports the decoded video size here.
	 */
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		onVideoSizeChanged = l;
	}

	public void setOnTimedTextListener(OnTimedTextListener l) {
		onTimedText = l;
	}

	public static class TrackInfo {
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnTimedTextListener {
		void onTimedText(String text);

		void onTimedTextUpdate(byte[] pixels, int width, int height);
	}
}
