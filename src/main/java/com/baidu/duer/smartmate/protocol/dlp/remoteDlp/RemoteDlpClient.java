/*
 * Connects to a DLP proxy over HTTP on behalf of one device. connect polls server_status about
 * every 2 s until the device reports online or waitOnlineTimeout ms pass, then opens a long-lived
 * recv_to_client request; its multipart body is split into messages for the message listener. Once
 * connected, a 5 s status poll disconnects when the device goes offline, and a ping request is
 * sent every 30 s. sendToServer posts outbound JSON. Every connection, message and send-status
 * callback, and every change to the connected flag, goes through a main-looper Handler, so they
 * run on the main thread in the order they were posted.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.utils.NetUtil;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.util.BaiduCookieStore;
import com.google.gson.Gson;
import com.h.a.a.c.a_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteDlpClient {
    private OkHttpClient httpClient = null;
    private String accessToken = null;
    private String deviceId = null;
    private String clientId = null;
    private String uuid = null;

    private IConnectionListener connectionListener = null;
    private IMessageListener messageListener = null;

    /**
     * The open receive stream; closeResponse closes it to end the stream. It is not cleared
     * afterwards.
     */
    private Response streamResponse = null;
    /**
     * Set true only by handler message 0 and false only by messages 1 and 2, all on the main
     * thread.
     */
    private boolean connected = false;
    /**
     * Milliseconds that connect keeps retrying the online check, measured from waitStartTime,
     * which connect sets.
     */
    private int waitOnlineTimeout;
    private long waitStartTime;

    /**
     * Drives connect: an online answer opens the receive stream, and an offline answer retries
     * after 2000 ms until waitOnlineTimeout has passed since connect. With a timeout of 10000, an
     * offline answer at 9 s schedules one more check; an offline answer to that check at about 11
     * s reports connection failure. These callbacks are called on OkHttp's callback thread, but
     * the retry and the failure notice both go through the main-looper handler.
     */
    private IServerStatusListener serverStatusListener = new IServerStatusListener() {
        @Override
        public void onServerOnline() {
            startRecvToClient();
        }

        @Override
        public void onServerOffline() {
            if (System.currentTimeMillis() - waitStartTime < waitOnlineTimeout) {
                handler.postDelayed(retryOnlineCheck, 2000);
            } else {
                ConsoleLogger.printInfo(RemoteDlpClient.class, "waitServerOnlineListener timeout:"+waitOnlineTimeout);
                notifyConnectionFailed(connectionListener);
            }
        }
    };

    /**
     * Posted again by serverStatusListener after each offline answer. Handler message 2 removes a
     * pending one, so a disconnect stops the wait.
     */
    private Runnable retryOnlineCheck = new Runnable() {
        @Override
        public void run() {
            ConsoleLogger.printInfo(RemoteDlpClient.class, "waitServerOnlineListener retry");
            checkServerOnline(serverStatusListener);
        }
    };

    /**
     * Reschedules itself every 5000 ms whatever the answer. An offline status or any request error
     * calls disconnect, and its message 2 removes this task.
     */
    private Runnable statusPollTask = new Runnable() {
        @Override
        public void run() {
            checkServerOnline(new IServerStatusListener() {
                @Override
                public void onServerOnline() {

                }

                @Override
                public void onServerOffline() {
                    //离线后disconnect()
                    disconnect();
                }
            });
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Runs every 30000 ms. A failed ping does not change the connection state.
     */
    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            ping();
            handler.postDelayed(this, 30000);
        }
    };


    /**
     * Runs on the main looper and dispatches the notify* messages: 0 connected, 1 connection
     * failed, 2 disconnected, 3 incoming message, 4 send status. The listener travels in msg.obj,
     * so the listener passed at notify time is the one called, and it may be null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    connected = true;
                    IConnectionListener listener = (IConnectionListener)msg.obj;
                    if (listener != null) {
                        listener.onConnected();
                    }
                    // Polling and ping start only after a successful connect; cases 1 and 2 stop
                    // them.
                    startStatusPolling();
                    startPing();
                    break;
                case 1:
                    connected = false;
                    listener = (IConnectionListener)msg.obj;
                    if (listener != null) {
                        listener.onConnectionFailed();
                    }
                    stopStatusPolling();
                    stopPing();
                    break;
                case 2:
                    connected = false;
                    listener = (IConnectionListener)msg.obj;
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    stopStatusPolling();
                    stopPing();
                    // Also drops a pending online retry, so no connect attempt continues after a
                    // disconnect.
                    handler.removeCallbacks(retryOnlineCheck);
                    break;
                case 3:
                    IMessageListener messageListener = (IMessageListener)msg.obj;
                    String message = msg.getData().getString("ON_MESSAGE");
                    if (messageListener != null) {
                        messageListener.onMessage(message);
                    }
                    break;
                case 4:
                    ISendMessageHandler sendMessageHandler = (ISendMessageHandler)msg.obj;
                    if (sendMessageHandler != null) {
                        sendMessageHandler.onStatus((SendMessageStatus)msg.getData().getSerializable("SEND_STATUS")
                                , msg.getData().getString("SEND_MESSAGE"));
                    }
                    break;
            }
        }
    };

    /**
     * waitOnlineTimeout is in milliseconds. With addCookies false, no cookies are sent or stored.
     * The call, read and connect timeouts are 24 h (86,400,000 ms), which lets the receive stream
     * stay open for up to a day. OkHttp does not retry a failed connection on its own.
     */
    public RemoteDlpClient(String accessToken, String clientId, String deviceId, String uuid, int waitOnlineTimeout, boolean addCookies, IConnectionListener connectionListener) {
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.uuid = uuid;
        this.waitOnlineTimeout = waitOnlineTimeout;

        this.connectionListener = connectionListener;

        httpClient = new OkHttpClient.Builder()
                .cookieJar(addCookies ? new a_2(new BaiduCookieStore()) : CookieJar.NO_COOKIES)
                .retryOnConnectionFailure(false)
                .callTimeout(24*60*60*1000, TimeUnit.MILLISECONDS)
                .readTimeout(24*60*60*1000, TimeUnit.MILLISECONDS)
                .connectTimeout(24*60*60*1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Each part goes to the messageListener field as it stands when the part arrives, so
     * setMessageListener still takes effect after connecting. A stream that ends in an error posts
     * a disconnect to the captured connectionListener.
     */
    private MultipartParser.IMultipartParserListener createRecvListener(final String devId, final IConnectionListener connectionListener) {
        return new MultipartParser.IMultipartParserListener() {
            @Override
            public void onPartReceived(String json) {
                ConsoleLogger.printInfo(RemoteDlpClient.class, "recvToClient: "+json);
                notifyMessage(json, messageListener);
            }

            @Override
            public void onStreamClosed() {
                ConsoleLogger.printDebugInfo(RemoteDlpClient.class, "onClose");
                notifyDisconnected(connectionListener);
            }
        };
    }

    /**
     * Restarts the online timeout window and begins the check loop. It does not close an earlier
     * stream.
     */
    public void connect() {
        waitStartTime = System.currentTimeMillis();
        checkServerOnline(serverStatusListener);
    }

    /**
     * Closes the stream, then posts message 2, which stops polling, ping and any pending online
     * retry.
     */
    public void disconnect() {
        closeResponse();
        notifyDisconnected(connectionListener);
    }

    /**
     * Errors from close are swallowed.
     */
    public void closeResponse() {
        if (streamResponse != null) {
            try {
                streamResponse.close();
            } catch (Exception e) {

            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendMessage(String message, ISendMessageHandler sendMessageHandler) {
        sendToServer(message, sendMessageHandler);
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Opens the receive stream. Every request in this class repeats the same auth choice and the
     * same device, uuid and log id headers.
     */
    private void startRecvToClient() {
        Request.Builder requestBuilder = new Request.Builder()
                .url(dlpBase() + "/dlp/proxy/recv_to_client");
        // useClientIdAuth selects a client_id header instead of a Bearer access token.
        if(!DuerApp.getInstance().useClientIdAuth()) {
            requestBuilder.header("authorization", "Bearer " + accessToken);
        }else{
            requestBuilder.header("client_id",clientId);
        }
        requestBuilder.header("dueros-device-id", deviceId)
                .header("uuid", uuid)
                .header("saiyalogid", newSaiyaLogId());

        Request request = requestBuilder
                .build();
        ConsoleLogger.printInfo(RemoteDlpClient.class, "recvToClient Request: "+request.headers().toString());

        httpClient.newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyConnectionFailed(connectionListener);
                        ConsoleLogger.printDebugInfo(RemoteDlpClient.class, "recvToClient onFailure: "+e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Stored before parsing so that closeResponse can end the stream while
                        // parse is still reading.
                        streamResponse = response;
                        // Connected is posted as soon as a response arrives, before the first part
                        // is read.
                        notifyConnected(connectionListener);
                        ConsoleLogger.printInfo(RemoteDlpClient.class, "recvToClient onResponse: code="+response.code()+" message="+response.message());
                        // parse blocks this OkHttp callback thread until the stream ends or fails.
                        // Each part reaches the listener through the handler.
                        new MultipartParser(createRecvListener(deviceId, connectionListener))
                                .parse(response.body().byteStream(), MultipartParser.getBoundary(response), 0);
                    }
                });
    }

    /**
     * Status 204 counts as SUCCESS; any other status, or a transport failure, gives UNKNOWN. The
     * status reaches the handler on the main thread together with the original message.
     */
    public void sendToServer(final String message, final ISendMessageHandler sendMessageHandler) {
        RequestBody body = RequestBody
                .create(MediaType.get("application/json; charset=UTF-8"), message);
        Request.Builder requestBuilder = new Request.Builder()
                .url(dlpBase() + "/dlp/controller/send_to_server");
        if(!DuerApp.getInstance().useClientIdAuth()) {
            requestBuilder.header("authorization", "Bearer " + accessToken);
        }else{
            requestBuilder.header("client_id",clientId);
        }
        requestBuilder.header("dueros-device-id", deviceId)
                .header("uuid", uuid)
                .header("saiyalogid", newSaiyaLogId())
                .post(body);

        Request request = requestBuilder
                .build();
        ConsoleLogger.printInfo(RemoteDlpClient.class, "sendToServer: "+request.headers().toString()+message);
        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ConsoleLogger.printErrorInfo(RemoteDlpClient.class, "sendToServer: "+e.getMessage());
                        notifySendStatus(SendMessageStatus.UNKNOWN, message, sendMessageHandler);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        ConsoleLogger.printDebugInfo(RemoteDlpClient.class, "sendToServer: "+response.toString());
                        if (response.code() == 204) {
                            notifySendStatus(SendMessageStatus.SUCCESS, message, sendMessageHandler);
                        } else {
                            notifySendStatus(SendMessageStatus.UNKNOWN, message, sendMessageHandler);
                        }
                        // The body is not read, so closing the response is what frees its
                        // connection.
                        response.close();
                    }
                });
    }

    /**
     * Online needs a non-null status whose device status is true. A false or null status, an HTTP
     * failure or a parse error all count as offline. The listener runs on OkHttp's callback
     * thread.
     */
    private void checkServerOnline(final IServerStatusListener listener) {
        fetchServerStatus(new IResponseWithParamCallback<ServerStatus>() {
            @Override
            public void onSuccess(ServerStatus result) {
                handleStatus(result);
            }

            private void handleStatus(ServerStatus status) {
                if (status != null && status.getDeviceStatus()) {
                    listener.onServerOnline();
                } else {
                    listener.onServerOffline();
                }
            }

            @Override
            public void onError(long errorCode, String errorMessage) {
                listener.onServerOffline();
            }
        });
    }

    /**
     * Does nothing when callback is null. The HTTP status code is not checked: any body is parsed
     * as ServerStatus. The callbacks run on OkHttp's callback thread, not through the handler.
     */
    public void fetchServerStatus(final IResponseWithParamCallback<ServerStatus> callback) {
        if (callback == null) {
            return;
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(dlpBase() + "/dlp/controller/server_status");
        if(!DuerApp.getInstance().useClientIdAuth()) {
            requestBuilder.header("authorization", "Bearer " + accessToken);
        }else{
            requestBuilder.header("client_id",clientId);
        }
        requestBuilder.header("dueros-device-id", deviceId)
                .header("uuid", uuid)
                .header("saiyalogid", newSaiyaLogId());
        Request request = requestBuilder.build();
        ConsoleLogger.printInfo(RemoteDlpClient.class, "ServerStatus Request: "+request.headers().toString());

        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        final ErrorResult errorResult = NetUtil.getErrorCodeAndMsg(e);
                        if (callback != null) {
                            callback.onError(errorResult.getCode(),errorResult.getMsg());
                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // A body that breaks off while read is a failure of the request.
                        String responseBody;
                        try {
                            responseBody = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        ConsoleLogger.printInfo(RemoteDlpClient.class, "ServerStatus Response: "+responseBody);
                        try {
                            // Gson returns null for an empty body, and that null reaches
                            // onSuccess.
                            ServerStatus serverStatus = new Gson().fromJson(responseBody, ServerStatus.class);
                            if (callback != null) {
                                callback.onSuccess(serverStatus);
                            }
                        } catch (final Exception e) {
                            ConsoleLogger.printException(RemoteDlpClient.class, responseBody, e);
                            if (callback != null) {
                                callback.onError(ErrorResult.TYPE_PASE_ERROR.getCode(),
                                        ErrorResult.TYPE_PASE_ERROR.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Fire-and-forget. Reading the body with string() also closes it, and a failed ping is
     * ignored.
     */
    private void ping() {
        Request.Builder requestBuilder = new Request.Builder()
                .url(dlpBase() + "/dlp/controller/ping");
        if(!DuerApp.getInstance().useClientIdAuth()) {
            requestBuilder.header("authorization", "Bearer " + accessToken);
        }else{
            requestBuilder.header("client_id",clientId);
        }
        requestBuilder.header("dueros-device-id", deviceId)
                .header("uuid", uuid)
                .header("saiyalogid", newSaiyaLogId());

        Request request = requestBuilder
                .build();
        ConsoleLogger.printInfo(RemoteDlpClient.class, "ping Request: "+request.headers().toString());

        httpClient.newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        ConsoleLogger.printInfo(RemoteDlpClient.class, "ping onResponse: code="+response.code()+" body="+response.body().string());
                    }
                });
    }

    /**
     * Called once per checkServerOnline, on OkHttp's callback thread.
     */
    public interface IServerStatusListener {
        void onServerOnline();
        void onServerOffline();
    }

    private void startStatusPolling() {
        // post runs the first poll on the next main-looper turn; after that the task reposts
        // itself.
        handler.post(statusPollTask);
    }

    private void stopStatusPolling() {
        // Removes only queued runs; a status request already in flight can still call disconnect.
        handler.removeCallbacks(statusPollTask);
    }

    private void startPing() {
        handler.post(pingTask);
    }

    private void stopPing() {
        handler.removeCallbacks(pingTask);
    }

    private void notifyConnected(IConnectionListener listener) {
        // The what code must match its case in handleMessage, and the listener travels in obj.
        Message msg = handler.obtainMessage(0);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private void notifyConnectionFailed(IConnectionListener listener) {
        Message msg = handler.obtainMessage(1);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private void notifyDisconnected(IConnectionListener listener) {
        Message msg = handler.obtainMessage(2);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private void notifyMessage(String message, IMessageListener listener) {
        Message msg = handler.obtainMessage(3);
        msg.obj = listener;
        Bundle data = new Bundle();
        // ON_MESSAGE is the key that handleMessage reads back in case 3.
        data.putString("ON_MESSAGE", message);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private void notifySendStatus(SendMessageStatus status, String message, ISendMessageHandler sendMessageHandler) {
        Message msg = handler.obtainMessage(4);
        msg.obj = sendMessageHandler;
        Bundle data = new Bundle();
        // SEND_STATUS and SEND_MESSAGE are the keys that case 4 reads back.
        data.putSerializable("SEND_STATUS", status);
        data.putString("SEND_MESSAGE", message);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /** The DLP proxy's address: the setting dlp.base, by default the official one. */
    private static String dlpBase() {
        return System.getProperty("dlp.base", "https://dueros-h2.baidu.com");
    }

    /**
     * Builds a per-request log id from the device id, an underscore and the current millis; device
     * abc at millis 12345 gives abc_12345. Two requests in the same millisecond get the same id.
     */
    private String newSaiyaLogId() {
        return deviceId + "_" + System.currentTimeMillis();
    }
}
