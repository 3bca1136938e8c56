/*
 * Sends statistics report URLs as HTTP GET requests on a background executor. When a send throws,
 * the URL is stored in the "bfcloud_report" preferences under a key picked by its page name, one
 * slot per report kind. After any send that gets HTTP 200, all stored URLs are cleared and queued
 * again. Preference access is serialized on StatInfo.class, and one instance is shared, built from
 * the application context.
 */
package bf.cloud.android.modules.stat;

import android.content.Context;
import android.content.SharedPreferences;

import bf.cloud.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StatReporter {

    private static final String TAG = StatReporter.class.getSimpleName();

    /**
     * The queue is unbounded, so the pool never grows past its one core thread, and reports run
     * one at a time in submission order.
     */
    private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static StatReporter instance = null;
    private Context mContext = null;

    private static final String SAVE_KEY_LIVE_PROCESS = "bfcloud_report_live_process";
    private static final String SAVE_KEY_LIVE_FEEL = "bfcloud_report_live_feel";

    private static final String SAVE_KEY_VOD_PROCESS = "bfcloud_report_vod_process";
    private static final String SAVE_KEY_VOD_FEEL = "bfcloud_report_vod_feel";

    private StatReporter(Context context) {
        mContext = context;
    }

    /**
     * Only the first call with a non-null context creates the instance. Until then a null context
     * yields null, and contexts passed later are ignored.
     */
    public static StatReporter getInstance(Context context) {
        synchronized(StatReporter.class) {
            if(instance == null && context != null) {
                // The application context is kept so that the singleton does not hold on to a
                // shorter-lived context.
                instance = new StatReporter(context.getApplicationContext());
            }
        }

        return instance;
    }

    @Override
    public void finalize() {
        mExecutor.shutdown();
    }

    /**
     * Returns at once; the network work and any saving happen on the executor thread.
     */
    public void report(final String url) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doReport(url);
            }
        });
    }

    /**
     * A non-200 reply is neither retried nor saved. Only an exception, such as a malformed URL, a
     * timeout or an I/O error, leads to saveToFile.
     */
    private void doReport(String url) {
        Utils.LOGD(TAG, url);
        try {
            URL reportUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) reportUrl.openConnection();
            // Each of the connect and read phases can take up to 5 seconds before an exception
            // ends up in saveToFile.
            connection.setConnectTimeout(5000); //设置连接超时
            connection.setReadTimeout(5000);//设置读取超时
            connection.setUseCaches(false);//不使用缓存
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type","application/octet-stream");
            connection.connect();

            int response_code = connection.getResponseCode();
            if(response_code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int i;
                // The body is read byte by byte and then discarded; only the success matters.
                while ((i = inputStream.read()) != -1) {
                    out.write(i);
                }
                // A successful send is taken as a sign that the network works, so saved reports
                // are retried.
                checkFileAndReport();
            }
            connection.disconnect();
        }
        catch(Exception ex) {
            saveToFile(url);
        }
    }

    private void saveToFile(String url) {
        synchronized(StatInfo.class) {
            if(mContext != null) {
                SharedPreferences settings = mContext.getSharedPreferences("bfcloud_report", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // Each key keeps only the latest failed URL of its kind. A URL that matches none
                // of the four page names is not stored.
                if(url.contains("xplay.php")) {
                    editor.putString(SAVE_KEY_VOD_PROCESS, url);
                }
                else if(url.contains("xplayfeel.php")) {
                    editor.putString(SAVE_KEY_VOD_FEEL, url);
                }
                else if(url.contains("xliveplay.php")) {
                    editor.putString(SAVE_KEY_LIVE_PROCESS, url);
                }
                else if(url.contains("xliveplayfeel.php")) {
                    editor.putString(SAVE_KEY_LIVE_FEEL, url);
                }

                editor.commit();
            }
        }
    }

    private void checkFileAndReport() {
        synchronized(StatInfo.class) {
            SharedPreferences settings = mContext.getSharedPreferences("bfcloud_report", Context.MODE_PRIVATE);
            // Values are strings, because saveToFile stores nothing else.
            Map<String, Object> cache = (Map<String, Object>) settings.getAll();
            if(cache == null || cache.size() == 0) {
                return;
            }

            SharedPreferences.Editor editor = settings.edit();
            // Clearing happens before the URLs are queued again, so a retry that fails again is
            // saved afresh. Those tasks run only after this method returns, on the single pool
            // thread.
            editor.clear();
            editor.commit();

            for(Map.Entry<String,Object> entity : cache.entrySet()) {
                final String reportUrl = (String) entity.getValue();
                // Empty or missing values are skipped rather than sent.
                if(reportUrl == null || reportUrl.length() == 0) {
                    continue;
                }

                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        doReport(reportUrl);
                    }
                });
            }
        }
    }
}
