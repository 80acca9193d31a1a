/*
 * An OkHttp callback that only logs how a send_to_server request ended, under the RemoteDlpClient
 * tag, and closes any response it receives so its connection is released.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SendToServerLogCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        ConsoleLogger.printDebugInfo(RemoteDlpClient.class, "sendToServer: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        ConsoleLogger.printDebugInfo(RemoteDlpClient.class, "sendToServer: " + response.toString());
        response.close();
    }
}
