/*
 * Process-wide poller for live scores. The first start() schedules a task on a single background
 * thread. That task runs immediately and then every 10 seconds, requests the score list, and
 * passes the first entry to the current listener. Later start() calls only replace the listener
 * and resume polling. stop() pauses the requests and drops the listener but leaves the schedule
 * running. Nothing here ever shuts the executor down.
 */
package com.pelrorex.club.ui.error;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.ui.bean.ScoreRefreshInfo;
import com.pelrorex.club.ui.bean.ScoreRefreshItem;

import java.lang.reflect.Type;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ScoreRefreshManager {
	ScoreRefreshListener listener;

	/**
	 * volatile makes the double-checked getInstance publish a fully constructed instance to other
	 * threads.
	 */
	private volatile static ScoreRefreshManager instance;

	private ScoreRefreshManager() {
	}

	public static ScoreRefreshManager getInstance() {
		if (instance == null) {
			synchronized (ScoreRefreshManager.class) {
				if (instance == null) {
					instance = new ScoreRefreshManager();
				}
			}
		}
		return instance;
	}

	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private boolean started;
	private boolean stopped;

	public final void start(final ScoreRefreshListener listener) {
		// The schedule already exists, so this only clears stopped and swaps the listener.
		// Repeated start() calls never add a second repeating task.
		if (started) {
			stopped = false;
			this.listener = listener;
		} else {
			started = true;
			this.listener = listener;
			// Poll the score list every 10 seconds
			executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// While stopped, the task still wakes every 10 seconds but skips the request.
					if (!stopped) {
						Logger.debug("MatchRealTimeRefManager", "doTask");
						HttpUrl.Builder builder = HttpUrl.parse("https://gateway.example/scores.example/base/match/score/list").newBuilder();
						HttpClient.execute(new Request.Builder().url(builder.build()).get().build(), new NetCallback<ScoreRefreshItem>() {
							@Override
							public void onTaskSucc(ScoreRefreshItem scoreItem) {
								// Missing or empty score lists are ignored, so the listener
								// receives nothing for that round.
								if (scoreItem != null && scoreItem.getScore() != null && scoreItem.getScore().size() != 0) {
									ScoreRefreshInfo refreshInfo = null;
									// The listener is read when the response arrives. If stop()
									// runs between the request and the response, that result is
									// dropped.
									if (ScoreRefreshManager.this.listener != null) {
										// Only index 0 is reported, and the cast assumes the list
										// holds ScoreRefreshInfo entries.
										refreshInfo = (ScoreRefreshInfo) scoreItem.getScore().get(0);
										ScoreRefreshManager.this.listener.onScoreRefresh(refreshInfo);
									}
								}
							}

							@Override
							public BaseNet<ScoreRefreshItem> onLoadFinish(String data) throws Exception {
								Gson gson = new Gson();
								Type type = new TypeToken<BaseNet<ScoreRefreshItem>>() {
								}.getType();
								BaseNet<ScoreRefreshItem> res = gson.fromJson(data, type);
								return res;
							}
						});
					}
				}
			}, 0L, 10L, TimeUnit.SECONDS);
		}
	}

	public final void stop() {
		stopped = true;
		listener = null;
	}

	public interface ScoreRefreshListener {
		void onScoreRefresh(ScoreRefreshInfo refreshInfo);
	}
}
