/*
 * Wraps a MediaPlayer that renders into this SurfaceView and tracks two states: currentState is
 * where the player is, targetState is what the caller last asked for. A request made while the
 * video is still preparing is recorded and acted on when internalPreparedListener fires. A player
 * needs a surface, so openVideo only stores the URI until surfaceCreated opens it, and
 * surfaceDestroyed releases the player. The internal listeners update the state and forward to the
 * optional listeners the caller set. A Handler delivers delayed pauses and the repeating seek that
 * loops a range.
 */
package com.torsalix.family.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 视频播放
 * 
 */
public class SurfaceVideoView extends SurfaceView implements
		SurfaceHolder.Callback {
	
	/**
	 * Message codes handled by handler: a delayed pause, and the step that loops a range.
	 */
	private static final int MSG_PAUSE = 0;
	private static final int MSG_PROGRESS = 1;
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_END = 5;
	private MediaPlayer mediaPlayer = null;
	/**
	 * The player's actual state, which gates what start, pause, seekTo, setVolume and setLooping
	 * may do.
	 */
	private int currentState = STATE_IDLE;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Milliseconds, zeroed by each openVideo and filled once preparation completes.
	 */
	private int duration;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; openVideo does nothing without
	 * it.
	 */
	private SurfaceHolder surfaceHolder = null;
	private OnCompletionListener completionListener;
	private OnPreparedListener preparedListener;
	private OnErrorListener errorListener;
	private OnVideoSizeChangedListener videoSizeChangedListener;
	private OnSeekCompleteListener seekCompleteListener;
	private OnInfoListener infoListener;
	/**
	 * The state the caller asked for; internalPreparedListener uses it to choose between notifying
	 * the caller and starting playback.
	 */
	private int targetState = STATE_IDLE;
	private OnPlayStateListener playStateListener;
	/**
	 * Last URI asked for, kept even while no surface exists so surfaceCreated and reopen can open
	 * it.
	 */
	private Uri videoUri;
	
	public SurfaceVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SurfaceVideoView(Context context) {
		super(context);
		init();
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().setFormat(PixelFormat.RGB_565);
		getHolder().addCallback(this);
		// Older platforms need the push-buffer surface type set for video output; later ones set
		// it themselves.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
	}
	
	/**
	 * Returns music stream volume over its maximum, in 0 to 1; for example 6 of 15 gives 0.4. A
	 * null context or an UnsupportedOperationException gives 0.5.
	 */
	public static float getSystemVolume(Context context) {
		if (context == null) {
			return 0.5f;
		}
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			return volume * 1.0f / maxVolume;
		} catch (UnsupportedOperationException e) {
			
		}
		return 0.5f;
	}
	

	public void setOnInfoListener(OnInfoListener listener) {
		this.infoListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		this.videoSizeChangedListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		this.playStateListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		this.seekCompleteListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setVideoPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Asks to stop at prepared, so preparedListener is notified and playback does not start by
		// itself.
		targetState = STATE_PREPARED;
		openVideo(Uri.parse(path));
	}

	public int getVideoWidth() {
		return videoWidth;
	}
	
	public int getVideoHeight() {
		return videoHeight;
	}
	
	public void reopen() {
		targetState = STATE_PREPARED;
		openVideo(videoUri);
	}
	public int getDuration() {
		return this.duration;
	}

	/**
	 * The exception is not used; the player is reset and the same URI prepared again, with
	 * targetState as the failing call left it, so a failed start() begins playing again once
	 * prepared.
	 */
	private void onPlayError(Exception e) {
		currentState = STATE_ERROR;
		openVideo(videoUri);
	}
	public void start() {
		// Recorded before the checks so a call made while preparing still starts playback when
		// preparation ends.
		targetState = STATE_PLAYING;
		if (mediaPlayer == null) {
			return;
		}
		if (!(currentState == STATE_PREPARED || currentState == STATE_PAUSED
				|| currentState == STATE_PLAYING || currentState == STATE_PLAYBACK_COMPLETED)) {
			return;
		}
		try {
			// Skips MediaPlayer.start if already playing, but the state and play-state callback
			// are still updated.
			if (!this.isPlaying())
				mediaPlayer.start();
			currentState = STATE_PLAYING;
			if (playStateListener != null)
				playStateListener.onPlayStateChanged(true);
		} catch (IllegalStateException e) {
			onPlayError(e);
		} catch (Exception e) {
			e.printStackTrace();
			onPlayError(e);
		}
	}

	public void pause() {
		targetState = STATE_PAUSED;
		if (mediaPlayer == null) {
			return;
		}
		// Only a playing video is paused; in any other state only targetState changes.
		if (currentState != STATE_PLAYING) {
			return;
		}
		try {
			mediaPlayer.pause();
			currentState = STATE_PAUSED;
			if (playStateListener != null)
				playStateListener.onPlayStateChanged(false);
		}catch (IllegalStateException e) {
			onPlayError(e);
		}catch (Exception e) {
			onPlayError(e);
		}
	}
	
	/**
	 * Only volume keys act; the player is set to the current system music volume ratio.
	 */
	public void onVolumeKey(Context context, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			float volume = getSystemVolume(context);
			setVolume(volume);
			break;
		}
	}
	
	public void setVolume(float volume) {
		// Only states in which the player holds prepared data accept the call; otherwise, and on
		// any exception, it is silently ignored.
		if (mediaPlayer == null
				|| !(currentState == STATE_PREPARED
						|| currentState == STATE_PLAYING
						|| currentState == STATE_PAUSED || currentState == STATE_PLAYBACK_COMPLETED)) {
			return;
		}
		try {
			mediaPlayer.setVolume(volume, volume);
		} catch (Exception e) {
		}
	}

	public void setLooping(boolean loop) {
		if (mediaPlayer == null
				|| !(currentState == STATE_PREPARED
						|| currentState == STATE_PLAYING
						|| currentState == STATE_PAUSED || currentState == STATE_PLAYBACK_COMPLETED)) {
			return;
		}
		try {
			mediaPlayer.setLooping(loop);
		} catch (Exception e) {
		}
	}

	public void seekTo(int currentPos) {
		if (mediaPlayer == null
				|| !(currentState == STATE_PREPARED
						|| currentState == STATE_PLAYING
						|| currentState == STATE_PAUSED || currentState == STATE_PLAYBACK_COMPLETED)) {
			return;
		}
		try {
			// Negative positions become 0.
			int pos = currentPos < 0 ? 0 : currentPos;
			mediaPlayer.seekTo(pos);
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}
	}

	public int getCurrentPosition() {
		int currentPosition = 0;
		if (mediaPlayer == null) {
			return 0;
		}
		// Playing or paused asks the player, completed reports the stored duration, and any other
		// state gives 0.
		switch (currentState) {
		case STATE_PLAYING:
		case STATE_PAUSED:
			try {
				currentPosition = mediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
			} catch (Exception e) {
			}
			break;
		case STATE_PLAYBACK_COMPLETED:
			currentPosition = getDuration();
			break;
		}
		return currentPosition;
	}

	public boolean isPlaying() {
		if (mediaPlayer != null && currentState == STATE_PLAYING) {
			try {
				return mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
			} catch (Exception e) {
			}
		}
		return false;
	}

	public void release() {
		targetState = STATE_PLAYBACK_COMPLETED;
		// Both states become completed, so after the player is nulled isIdle returns true and
		// isCompleted false.
		currentState = STATE_PLAYBACK_COMPLETED;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			}  catch (IllegalStateException e){
			} catch (Exception e) {
			}
			// Nulled so the next openVideo builds a new player with fresh listeners and display.
			mediaPlayer = null;
		}
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public void openVideo(Uri uri) {
		// Without a surface the URI is stored for surfaceCreated; a null URI or a missing context
		// leaves the stored one unchanged.
		if (uri == null || surfaceHolder == null || getContext() == null) {
			if(surfaceHolder == null && uri != null)
				videoUri=uri;
			return;
		}
		videoUri=uri;
		duration = 0;
		Exception exception;
		try {
			// A new player gets the internal listeners and the current surface; an existing one is
			// reset and reused, keeping its display.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(internalPreparedListener);
				mediaPlayer.setOnCompletionListener(internalCompletionListener);
				mediaPlayer.setOnErrorListener(internalErrorListener);
				mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
				mediaPlayer.setOnInfoListener(internalInfoListener);
				mediaPlayer.setDisplay(surfaceHolder);
			} else {
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(getContext(), uri);
			// Preparation runs in the background; internalPreparedListener moves the state on when
			// it ends.
			mediaPlayer.prepareAsync();
			currentState = STATE_PREPARING;
			exception = null;
		} catch (IOException ex) {
			exception = ex;
		} catch (IllegalArgumentException ex) {
			exception = ex;
		} catch (Exception ex) {
			exception = ex;
		}
		// Any setup failure marks the error state and is reported through the same path as player
		// errors, so errorListener hears of it.
		if (exception != null) {
			currentState = STATE_ERROR;
			if (internalErrorListener != null) {
				internalErrorListener.onError(mediaPlayer, 1, 0);
			}
		}
	}
	
	public boolean isPrepared() {
		return mediaPlayer != null && currentState == STATE_PREPARED;
	}
	
	public boolean isCompleted() {
		return mediaPlayer!=null && currentState == STATE_PLAYBACK_COMPLETED;
	}
	
	public boolean isIdle(){
		// Also true after release(), which sets the completed state and drops the player.
		return mediaPlayer == null || currentState == STATE_IDLE || currentState == STATE_ERROR || currentState == STATE_PLAYBACK_COMPLETED;
	}

	OnCompletionListener internalCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			currentState = STATE_PLAYBACK_COMPLETED;
			if (completionListener != null) {
				completionListener.onCompletion(mp);
			}
		}
	};

	OnPreparedListener internalPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Ignores a prepare result that arrives when no preparation is expected, such as after
			// release().
			if(currentState != STATE_PREPARING){
				return;
			}
			currentState = STATE_PREPARED;
			try {
				duration = mp.getDuration();
			} catch (IllegalStateException e) {
			}
			try {
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
			} catch (IllegalStateException e) {
			}
			// With targetState PAUSED, neither start nor preparedListener is called.
			switch (targetState) {
			case STATE_PREPARED:
				if (preparedListener != null)
					preparedListener.onPrepared(mediaPlayer);
				break;
			case STATE_PLAYING:
				start();
				break;
			}
		}
	};

	OnVideoSizeChangedListener internalVideoSizeListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = width;
			videoHeight = height;
			if (videoSizeChangedListener != null) {
				videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
			}
		}
	};

	OnInfoListener internalInfoListener = new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (infoListener != null) {
				infoListener.onInfo(mp, what, extra);
			}
			// Returning false leaves the info event unhandled by this view.
			return false;
		}
	};

	private OnSeekCompleteListener internalSeekCompleteListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (seekCompleteListener != null) {
				seekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	private OnErrorListener internalErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			currentState = STATE_ERROR;
			if (errorListener != null) {
				errorListener.onError(mp, what, extra);
			}
			// Returning true marks the error handled, so MediaPlayer does not follow it with a
			// completion callback.
			return true;
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_PROGRESS seeks back to arg1 and reposts itself after arg2 ms only while playing,
			// so the loop ends the first time playback is found stopped.
			switch (msg.what) {
			case MSG_PAUSE:
				pause();
				break;
			case MSG_PROGRESS:
				if(isPlaying()){
					seekTo(msg.arg1);
					this.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, msg.arg1, msg.arg2), msg.arg2);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Any pending delayed pause is replaced, so only the latest delay in milliseconds applies.
	 */
	public void pauseDelayed(int time){
		if(handler.hasMessages(MSG_PAUSE)){
			handler.removeMessages(MSG_PAUSE);
		}
		handler.sendEmptyMessageDelayed(MSG_PAUSE, time);
	}
	
	/**
	 * Pauses now and drops pending pauses and range loops so neither fires later.
	 */
	public void stopPlayback(){
		pause();
		if(handler.hasMessages(MSG_PAUSE)){
			handler.removeMessages(MSG_PAUSE);
		}
		if(handler.hasMessages(MSG_PROGRESS)){
			handler.removeMessages(MSG_PROGRESS);
		}
	}
	
	/**
	 * Clears earlier pauses and loops before seeking. If the player is not yet prepared, start()
	 * only records the request, and the first loop step then finds it not playing and stops.
	 */
	public void playRange(int start, int end){
		if(handler.hasMessages(MSG_PAUSE)){
			handler.removeMessages(MSG_PAUSE);
		}
		if(handler.hasMessages(MSG_PROGRESS)){
			handler.removeMessages(MSG_PROGRESS);
		}
		int duration=end - start;
		seekTo(start);
		if(!isPlaying()){
			start();
		}
		if(handler.hasMessages(MSG_PROGRESS)){
			handler.removeMessages(MSG_PROGRESS);
		}
		// For start 2000 and end 5000, playback jumps back to 2000 every 3000 ms.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, start, duration), duration);
	}

	public static interface OnPlayStateListener {
		void onPlayStateChanged(boolean isPlaying);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surface after creation or destruction opens the stored URI. A start()
		// asked for before it came is kept; otherwise reopen() resets targetState to PREPARED.
		boolean firstSurface= surfaceHolder == null;
		surfaceHolder = holder;
		if(firstSurface){
			if (targetState == STATE_PLAYING) openVideo(videoUri); else reopen();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only the holder is refreshed; the player keeps the display it was given.
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The holder is cleared before release so no new open uses the dead surface; videoUri
		// stays for the next surfaceCreated.
		surfaceHolder = null;
		release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
}
