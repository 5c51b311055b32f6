// Stand-in for the Aliyun Log Android SDK's LogProducerClient: batches logs and POSTs each batch as JSON to
// https://<endpoint host>/logstores/<logstore>/logs, reporting every result to the callback on its worker thread.
package com.aliyun.sls.android.producer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sls-producer");
        t.setDaemon(true);
        return t;
    });
    private final List<JSONObject> pending = new ArrayList<>();
    private ScheduledFuture<?> timer;
    private boolean destroyed;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) throw new LogProducerException("config is required");
        this.config = config;
        this.callback = callback;
    }

    /** Queues the log; flush 1 (or a full packet) sends the batch at once, else it goes after the packet timeout. */
    public LogProducerResult addLog(Log log, int flush) {
        JSONObject entry = new JSONObject();
        try {
            long time = log.logTime >= 0 ? log.logTime : System.currentTimeMillis() / 1000 + config.ntpTimeOffsetSec;
            entry.put("__time__", String.valueOf(time));
            for (Map.Entry<String, String> e : log.content.entrySet()) entry.put(e.getKey(), e.getValue());
        } catch (Exception e) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        synchronized (this) {
            if (destroyed) return LogProducerResult.LOG_PRODUCER_DROP_ERROR;
            pending.add(entry);
            if (flush == 1 || pending.size() >= config.packetLogCount) {
                worker.execute(this::send);
            } else if (timer == null) {
                timer = worker.schedule(this::send, config.packetTimeoutMs, TimeUnit.MILLISECONDS);
            }
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    /** Sends what is still queued, then stops the worker. */
    public void destroyLogProducer() {
        synchronized (this) {
            if (destroyed) return;
            destroyed = true;
        }
        worker.execute(this::send);
        worker.shutdown();
    }

    private void send() {
        List<JSONObject> batch;
        synchronized (this) {
            if (timer != null) timer.cancel(false);
            timer = null;
            if (pending.isEmpty()) return;
            // The batch leaves the queue before it is sent, so a failed send loses its logs for
            // good, where the real producer retries network and server errors.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        LogProducerResult result;
        String reqId = "", message = "";
        int bytes = 0;
        try {
            byte[] body = new JSONObject().put("__topic__", config.topic).put("__source__", "android")
                    .put("__logs__", new JSONArray(batch)).toString().getBytes(StandardCharsets.UTF_8);
            bytes = body.length;
            String endpoint = config.endpoint.contains("://") ? config.endpoint : "https://" + config.endpoint;
            URL base = new URL(endpoint);
            URL url = new URL(base.getProtocol(), base.getHost(), base.getPort(), "/logstores/" + config.logstore + "/logs");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(10_000);
            c.setReadTimeout(10_000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("x-log-apiversion", "0.6.0");
            c.setRequestProperty("x-log-project", String.valueOf(config.project));
            c.setRequestProperty("x-log-accesskeyid", String.valueOf(config.accessKeyId));
            c.setRequestProperty("x-log-accesskeysecret", String.valueOf(config.accessKeySecret));
            if (config.securityToken != null) c.setRequestProperty("x-acs-security-token", config.securityToken);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int status = c.getResponseCode();
            reqId = String.valueOf(c.getHeaderField("x-log-requestid"));
            message = status + " " + c.getResponseMessage();
            c.disconnect();
            result = status / 100 == 2 ? LogProducerResult.LOG_PRODUCER_OK
                    : status == 401 || status == 403 ? LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED
                    : status >= 500 ? LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR
                    : LogProducerResult.LOG_PRODUCER_SEND_DISCARD_ERROR;
        } catch (IOException e) {
            result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
            message = String.valueOf(e.getMessage());
        } catch (Exception e) {
            result = LogProducerResult.LOG_PRODUCER_INVALID;
            message = String.valueOf(e.getMessage());
        }
        if (callback != null) callback.onCall(result.ordinal(), reqId, message, bytes, bytes);
    }
}
