package com.twilio.client.impl.analytics;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twilio.client.Twilio;
import com.twilio.client.impl.logging.Logger;
import com.twilio.client.impl.net.HttpHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Publish event to a remote endpoint. The events will be in JSON format.
 */
@SuppressLint("NewApi")
public class EventPublisher {
    
    /**
     * Interface definition for callbacks to be invoked when an error occurs.
     */
    public interface EventPublisherListener {
        /**
         * Called when the event publisher encounters an error
         *
         * @param errorInfo ErrorInfo with details about the publishing error
         */
        void onError(ErrorInfo errorInfo);
    }
    
    private static final Logger logger = Logger.getLogger(EventPublisher.class);
    
    // capability token used to authenticate the sent events
    private String       token;
    // identifier of the publisher
    private String       publisherName;
    
    /**
     * Each listener maps to the Handler of the thread that registered it. Adding the same listener
     * again replaces its handler.
     */
    private Map<EventPublisherListener, Handler> listenerMap =
            new HashMap<EventPublisherListener, Handler>();
    
    private static final String TAG = EventPublisher.class.getSimpleName();
    //post event
    private   AsyncTask<Void, Void, Void> pushMetrics;
    //URL events are published to
    private   String                      twilioProdSdkiEventGatewayURL;
    //URL metrics events are published to
    private   String                      twilioProdSdkiMetricsGatewayURL;

    
    /**
     * Instantiates an EventPublisher.
     *
     * @param publisherName The string used to identify who is publishing the event.
     * @param token         The string value representing the Capability Token
     */
    public EventPublisher(String publisherName, String token) {
        // Both values are checked before any field is set, so a failed constructor leaves no
        // partly set publisher.
        if (token == null) {
            throw new NullPointerException("token must not be null.");
        }
        
        if (publisherName == null) {
            throw new NullPointerException("publisherName must not be null.");
        }
        this.token = token;
        this.publisherName = publisherName;
        
        //get the URL to post the metrics event
        this.twilioProdSdkiMetricsGatewayURL = com.twilio.client.impl.Constants.getKeyKibanaMetricsHostUrl();
        //get the URL to post the event
        this.twilioProdSdkiEventGatewayURL = com.twilio.client.impl.Constants.getKeyKibanaEventGatewayHostUrl();
    }
    
    /**
     * Instantiates an EventPublisher with the given endpoints.
     *
     * @param publisherName The string used to identify who is publishing the event.
     * @param token         The string value representing the Capability Token
     * @param endpoints     The set of endpoints to be used for publishing events and metrics.
     * The keys are defined as "event-host" and "metrics-host".
     *
     */
    public EventPublisher(String publisherName, String token, HashMap<String, String> endpoints) {
        if (token == null) {
            throw new NullPointerException("token must not be null.");
        }
        
        if (publisherName == null) {
            throw new NullPointerException("publisherName must not be null.");
        }
        
        if (endpoints == null) {
            throw new NullPointerException("options must not be null.");
        }
        this.token = token;
        this.publisherName = publisherName;
        
        // A key absent from the map leaves the matching URL null.
        if (endpoints.containsKey("event-host")) {
            this.twilioProdSdkiEventGatewayURL = endpoints.get("event-host");
        }
        
        if (endpoints.containsKey("metrics-host")) {
            this.twilioProdSdkiMetricsGatewayURL = endpoints.get("metrics-host");
        }
    }
    
    /**
     * Registers an object to receive error notifications. Callbacks are posted to the looper
     * of the calling thread, or to the main looper if the calling thread has none.
     *
     * @param listener The object that will receive the notifications.
     */
    public void addListener(EventPublisherListener listener) {
        // The Handler is chosen here, so the registering thread decides where onError runs.
        Handler handler = setupListenerHandler();
        synchronized (listenerMap) {
            listenerMap.put(listener, handler);
        }
    }
    
    /**
     * Removes a listener from receiving event publisher notifications.
     *
     * @param listener The object that will no longer receive the notifications.
     */
    public void removeListener(EventPublisherListener listener) {
        if (listenerMap != null) {
            synchronized (listenerMap) {
                listenerMap.remove(listener);
            }
        }
    }
    
    /**
     * Updates the Capability Token that is sent with published events.
     *
     * @param token The string value representing the Capability Token
     */
    public void updateCapabilityToken(String token) {
        // The background task reads this field when it builds the request, so requests not yet
        // sent also carry the new token.
        this.token = token;
    }
    
    /**
     * Used to publish an event data in JSONArrayFormat to the SDKI metrics gateway
     *
     * @param group   The string value representing the group name
     * @param name    The string value representing the event name
     * @param payload The JSONArray payload representing metrics event details.
     */
    public void publishMetrics(String group, String name, JSONArray payload) throws Exception {
        // Metrics go to the metrics URL; events from publish() below go to the event URL.
        MetricEvent metric = new MetricEvent.Builder().productName(publisherName)
                                                      .eventName(name)
                                                      .groupName(group)
                                                      .level(Constants.SeverityLevel.INFO)
                                                      .payLoadType("application/json")
                                                      .payLoad(payload)
                                                      .build();
        if (metric != null) {
            JSONObject metricObject = metric.toJSONObject();
            publish(metricObject.toString(), this.twilioProdSdkiMetricsGatewayURL);
        }
    }
    
    /**
     * Used to publish an event data to the SDKI event gateway
     *
     * @param level   The severity level of the event
     * @param group   The string value representing the group name
     * @param name    The string value representing the event name
     * @param payload The JSONObject payload representing event details.
     */
    public void publish(Constants.SeverityLevel level, String group, String name, JSONObject payload)
            throws Exception {
        Event event = new Event.Builder().productName(publisherName)
                                         .eventName(name)
                                         .groupName(group)
                                         .level(level)
                                         .payLoadType("application/json")
                                         .payLoad(payload)
                                         .build();
        JSONObject eventObject = event.toJSONObject();
        publish(eventObject.toString(), this.twilioProdSdkiEventGatewayURL);
    }
    
    /**
     * Posts event data to the given host URL in the background
     *
     * @param eventData  The string value representing the event data
     * @param hostURL    The string value representing the host URL
     */
    private void publish(final String eventData, final String hostURL) {
        // Returns at once. The request runs on an AsyncTask, and failures reach only the log or
        // the listeners, never the caller.
        logger.d("Start publishing events to : " + hostURL + "\n" + eventData);
        Proxy proxy = null;
        // The proxy is looked up on the calling thread before the task starts.
        if (Twilio.useHttpProxy) {
            ProxySelector     proxySelector = ProxySelector.getDefault();
            List<Proxy> proxies       = proxySelector.select(URI.create(hostURL));
            // The default selector can return Proxy.NO_PROXY as its only entry; openConnection
            // then connects directly.
            if (proxies.size() >= 1) {
                //only the first proxy is used
                proxy = proxies.get(0);
            }
        }
        final Proxy finalProxy = proxy;
        // The field holds only the latest task; earlier tasks keep running.
        pushMetrics = new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... params) {
                // From GINGERBREAD on, HttpURLConnection is used; older versions use the Apache
                // HttpClient below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL(hostURL);
                        //Need Proxy instance to open connection
                        if (finalProxy != null) {
                            urlConnection = (HttpURLConnection) url.openConnection(finalProxy);
                        } else {
                            urlConnection = (HttpURLConnection) url.openConnection();
                        }
                        // setDoOutput(true) is needed before getOutputStream can send the JSON
                        // body.
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.setRequestProperty("X-Twilio-Token", token);
                        /* optional */
                        urlConnection.setRequestMethod("POST");
                        
                        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                        wr.write(eventData);
                        wr.flush();
                        wr.close();
                        
                        // getResponseCode completes sending the request if needed and blocks until
                        // the status line arrives.
                        int result = urlConnection.getResponseCode();
                        String responseMessage = urlConnection.getResponseMessage();
                        // Only 200 counts as success. Every other status that gets here, including
                        // other 2xx codes, is passed to the listeners.
                        if (result == 200) {
                            logger.d("Response: " + result + " - " + responseMessage);
                        } else {
                            // The error body goes only to the log; listeners get the status code
                            // and reason phrase.
                            InputStream errorStream = urlConnection.getErrorStream();
                            StringBuilder stringBuilder = new StringBuilder();
                            if (errorStream != null) {
                                BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(errorStream));
                                String newLine;
                                while ((newLine = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(newLine + "\n");
                                }
                                bufferedReader.close();
                            }
                            
                            String jsonError = stringBuilder.toString();
                            logger.d("Response: " + result + " - " + responseMessage + "-" + jsonError);
                            notifyListeners(result, responseMessage);
                        }
                    } catch (Exception ex) {
                        // Network and I/O failures are only logged; listeners are not called for
                        // them.
                        Log.e(TAG, " " + ex.toString());
                        logger.e(ex.toString());
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                } else {
                    HttpClient httpClient = HttpHelper.getDefaultHttpClient();
                    if (finalProxy != null && finalProxy.address() instanceof InetSocketAddress) {
                        InetSocketAddress proxyAddress = (InetSocketAddress) finalProxy.address();
                        httpClient.getParams()
                                  .setParameter(ConnRoutePNames.DEFAULT_PROXY,
                                                new HttpHost(proxyAddress.getHostName(), proxyAddress.getPort()));
                    }
                    HttpPost httpPost = new HttpPost(hostURL);
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader("X-Twilio-Token", token);
                    try {
                        StringEntity stringEntity = new StringEntity(eventData);
                        httpPost.setEntity(stringEntity);
                        // Execute HTTP Post Request
                        HttpResponse response = httpClient.execute(httpPost);
                        BasicResponseHandler responseHandler = new BasicResponseHandler();
                        // BasicResponseHandler throws for statuses of 300 and above. Such
                        // responses end in the catch and are only logged, so the else branch sees
                        // only non-200 codes below 300.
                        String responseBody = responseHandler.handleResponse(response);
                        
                        if (response.getStatusLine()
                                    .getStatusCode() == 200) {
                            logger.d("Response: " + response.getStatusLine()
                                                            .getStatusCode() + " - " + responseBody);
                        } else {
                            logger.d("Response: " + response.getStatusLine()
                                                            .getStatusCode() + " - " + responseBody);
                            notifyListeners(response.getStatusLine()
                                                    .getStatusCode(), responseBody);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
                return null;
            }
        };
        
        // From HONEYCOMB on, execute() runs tasks one at a time on a serial executor.
        // THREAD_POOL_EXECUTOR lets publishes run in parallel instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pushMetrics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pushMetrics.execute();
        }
    }
    
    /**
     * Prefers the caller's looper so callbacks return on the registering thread. Falls back to the
     * main looper and throws only if neither exists.
     */
    private Handler setupListenerHandler() {
        Looper looper;
        Handler handler;
        if ((looper = Looper.myLooper()) != null) {
            handler = new Handler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new Handler(looper);
        } else {
            throw new IllegalArgumentException("EventPublisherListener must have a Looper.");
        }
        return handler;
    }
    
    /**
     * Each callback is posted, so onError runs on the listener's own thread and only after this
     * method has returned.
     */
    private void notifyListeners(final int errorCode, final String errorMessage) {
        synchronized (listenerMap) {
            for (Map.Entry<EventPublisherListener, Handler> entry : listenerMap.entrySet()) {
                final EventPublisherListener listener = entry.getKey();
                final Handler handler = entry.getValue();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(new ErrorInfo(errorCode, errorMessage));
                            }
                        }
                    });
                }
            }
        }
    }
}
