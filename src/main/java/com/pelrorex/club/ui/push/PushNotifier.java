/*
 * Shows a system notification for a push payload. showNotification checks the payload and the
 * user's setting, then runs ShowPushTask off the main thread. The task parses the payload, skips
 * task ids already shown in this process and loads the cover image through BitmapCache. It then
 * builds either a custom layout with that image or a standard notification with the bundled icon.
 * Tapping the notification opens LogoActivity with the parsed data, style and push way. The
 * notification manager and the set of shown ids belong to the singleton and are shared by every
 * task.
 */
package com.pelrorex.club.ui.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.LogoActivity;
import com.pelrorex.club.ui.bean.PushData;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

public final class PushNotifier {
	private static final String CHANNEL_ID = "push";
	private static PushNotifier instance;
	private NotificationManager notificationManager;
	/**
	 * Held only in memory, so repeats are suppressed until the process ends. A missing push_id is
	 * stored as an empty id, so a second push without push_id is dropped.
	 */
	private Set<String> shownTaskIds = new HashSet<String>();

	private PushNotifier() {
	}

	public synchronized static PushNotifier getInstance() {
		if (instance == null) {
			instance = new PushNotifier();
		}
		return instance;
	}

	public void showNotification(Context context, String message, String pushWay){
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// Notifications count as enabled when "msg_notify" has never been stored.
		if (!PrefUtil.getBoolean(context, "msg_notify", true)) {
			return;
		}
		Logger.debug("NotificationUtils", "showPushNotification() pushWay="+pushWay+",message=" + message);
		try {
			// The task receives the application context, so it does not keep the caller's context
			// alive.
			ShowPushTask task = new ShowPushTask(context.getApplicationContext(), message, pushWay);
			if (Build.VERSION.SDK_INT >= 11) {
				// From API 11 the task runs on its own executor rather than waiting behind other
				// AsyncTasks on the default serial one.
				task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
			} else {
				task.execute(new Void[0]);
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
    }

	private final class ShowPushTask extends AsyncTask<Void, Void, Void> {
		Context appContext;
		String message;
		String pushWay;

		public ShowPushTask(Context appContext, String message, String pushWay) {
			this.appContext = appContext;
			this.message = message;
			this.pushWay = pushWay;
		}


		private Void showInBackground() {
			Logger.debug("NotificationUtils", "get push message");
			try {
				PushData data = PushHelper.parsePushData(message);
				if (data != null) {
					String taskId = data.getTask_id();
					boolean isShown = shownTaskIds.contains(taskId);
					if (!isShown) {
						shownTaskIds.add(taskId);
					} else {
						return null;
					}

					Bitmap bitmap = null;
					int bitmapType = 0;
					// Type 1 means a cover image should be tried. It is skipped when there is no
					// icon URL or on one specific device model.
					if (!TextUtils.isEmpty(data.getIcon()) && !"OPPO R9m".equals(android.os.Build.MODEL)) {
						bitmapType = 1;
					}
					if (1 == bitmapType) {
						bitmap = BitmapCache.getInstance(appContext).loadBitmap(data.getIcon(), AppUtil.dip2px(appContext, 100.0F));
					}
					// When no image was loaded, falls back to the bundled icon and the standard
					// layout (type 2).
					if (null == bitmap) {
						bitmapType = 2;
						bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.notify_icon);
					}

					String style = bitmapType == 1 ? "2" : "3";//通知栏样式：2:自定义通知布局；3:默认布局
					String way = pushWay; //推送途径

					Intent intent = new Intent(appContext, LogoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("com.baofeng.leopard.PUSH");
					intent.putExtra("data", data);
					intent.putExtra("style", style);
					intent.putExtra("way", way);

					String title = data.getTitle();
					String content = data.getBrief();
					String ticker = data.getTitle();
					// A random id from 0 to 99999 lets successive pushes stand side by side rather
					// than replace each other. It also serves as the PendingIntent request code,
					// which keeps each tap intent distinct.
					int notificationId = new Random().nextInt(100000);

					// The manager is fetched once, on the first notification, and the channel is
					// created at the same time.
					if (null == notificationManager) {
						notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
						if (Build.VERSION.SDK_INT >= 26) { // Android 8.0+ posts a notification only on a channel
							notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appContext.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
						}
					}
					// FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and
					// FLAG_ONE_SHOT lets it be used only once.
					PendingIntent pi = PendingIntent.getActivity(appContext, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification = null;
					switch (bitmapType) {
						// The custom layout shows the downloaded image with the title and brief.
						case 1:
							if (appContext != null && pi != null) {
								NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID);
								builder.setContentTitle(title).setContentText(content).setContentIntent(pi).setTicker(ticker)
										.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
										.setAutoCancel(true).setOngoing(false);
								builder.setSmallIcon(R.drawable.notify_icon);
								RemoteViews views = new RemoteViews(appContext.getPackageName(),R.layout.notification_small_pic);// 引用布局文件
								views.setImageViewBitmap(R.id.notification_image, bitmap);
								views.setTextViewText(R.id.notification_text, title);
								views.setTextViewText(R.id.notification_desc, content);
								builder.setContent(views);
								notification = builder.build();
							}
							break;
						// The standard layout uses the bundled icon as its large icon and adds the
						// default vibration.
						case 2:
							if (appContext != null && pi != null) {
								NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID);
								builder.setContentTitle(title).setContentText(content).setContentIntent(pi).setTicker(ticker)
										.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
										.setAutoCancel(true).setOngoing(false).setLargeIcon(bitmap);
								if (appContext != null) {
									builder.setDefaults(Notification.DEFAULT_VIBRATE);
								}
								builder.setSmallIcon(R.drawable.notify_icon);
								notification = builder.build();
							}
							break;
						default:
							break;
					}
					if (null != notification) {
						notificationManager.notify(notificationId, notification);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				return showInBackground();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
