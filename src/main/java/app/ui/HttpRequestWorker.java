/*
 * Runs a background thread that takes queued RecordData requests one at a time. Each body is
 * POSTed with a one-byte tag in front to the URL from Cheats.resolveUrl, and the reply goes to the
 * request's ResponseCallback. The reply's leading tag is checked and removed, and when there is a
 * callback the rest is read as JSON with result and msg. A message is shown through PathManager or
 * BillingBridge when the callback does not claim the reply. Exceptions lead to up to three resends
 * and HTTP status errors to none; the 200, 404, other-status and give-up paths all clear
 * NetworkClient's busy flag and, for two act codes, its pending entry.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import app.core.ResourceLoader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import json.JsonObject;
import net.ResponseCallback;
import platform.BillingBridge;

public class HttpRequestWorker implements Runnable {
   /**
    * Created by start2, so start2 must run before enqueue; run polls it from the worker thread.
    */
   LinkedList<RecordData> requestQueue;
   String baseUrl;
   String currentUrl;
   /**
    * Written as the first body byte when Cheats.encryptionEnabled is set, and accepted, along with
    * 0, as the first byte of a reply.
    */
   public byte protocolTag = 2;

   public void enqueue(RecordData request) {
      this.requestQueue.add(request);
   }

   public void setBaseUrl(String url) {
      this.baseUrl = url;
   }

   public void start2() {
      this.requestQueue = new LinkedList();
      new Thread(this).start();
   }

   @Override
   public void run() {
      // Each pass serves at most one request; continue nextRequest ends the current request and
      // drops any remaining retries.
      nextRequest:
      while (true) {
         if (this.requestQueue.peekFirst() != null) {
            RecordData request = this.requestQueue.poll();
            byte[] body;
            // The first byte of the body tells the server whether the payload is encrypted.
            if (Cheats.encryptionEnabled) {
               byte[] payload = ByteCipher.decrypt(request.body);
               // The body is one byte longer than the payload: a 10-byte payload gives 11 bytes
               // with the tag at index 0.
               body = new byte[payload.length + 1];
               body[0] = this.protocolTag;
               System.arraycopy(payload, 0, body, 1, payload.length);
            } else {
               byte[] payload = request.body;
               body = new byte[payload.length + 1];
               body[0] = 0;
               System.arraycopy(payload, 0, body, 1, payload.length);
            }

            // Counts resends after exceptions; the body built above is reused on every attempt.
            int retries = 0;

            while (true) {
               try {
                  // The URL is resolved again on every attempt and kept in currentUrl.
                  String url = Cheats.resolveUrl(this.baseUrl);
                  this.currentUrl = url;
                  Log.debugLog("联网请求中act=" + request.actName);
                  long startTime = System.currentTimeMillis();
                  HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
                  // Connect waits up to 5 seconds and reads up to 10; a timeout throws and goes to
                  // the retry path.
                  connection.setConnectTimeout(5000);
                  connection.setReadTimeout(10000);
                  connection.setDoInput(true);
                  connection.setDoOutput(true);
                  connection.setUseCaches(false);
                  connection.setRequestMethod("POST");
                  connection.setRequestProperty("Accept", "*/*");
                  connection.setRequestProperty("Connection", "Keep-Alive");
                  connection.setRequestProperty("Content-Type", "application/octet-stream");
                  connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                  OutputStream outputStream = connection.getOutputStream();
                  outputStream.write(body);
                  outputStream.close();
                  int responseCode = connection.getResponseCode();
                  long endTime = System.currentTimeMillis();
                  Log.debugLog(request.actName + "联网耗时" + (endTime - startTime) + "毫秒");
                  if (responseCode == 200) {
                     InputStream inputStream = connection.getInputStream();
                     ByteArrayOutputStream stream = new ByteArrayOutputStream();
                     byte[] buffer = new byte[4096];

                     while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                           break;
                        }

                        stream.write(buffer, 0, read);
                     }

                     byte[] response = stream.toByteArray();
                     // An empty reply throws here and is handled like any other exception, so the
                     // request is sent again.
                     byte tag = response[0];
                     // Any other tag shows a protocol error and moves to the next request without
                     // calling the callback.
                     if (tag != 0 && tag != this.protocolTag) {
                        BillingBridge.platform.showMessage("Protocol error!");
                        continue nextRequest;
                     }

                     // Strips the tag, so a 5-byte reply leaves 4 bytes of content. Only a
                     // non-zero tag with the flag set passes the content through
                     // ByteCipher.encrypt; tag 0 content is used as received.
                     byte[] content = new byte[response.length - 1];
                     System.arraycopy(response, 1, content, 0, content.length);
                     if (Cheats.encryptionEnabled && tag != 0) {
                        content = ByteCipher.encrypt(content);
                     }

                     inputStream.close();
                     if (request.callback != null) {
                        // The JSON is parsed before the callback runs, and a parse failure is
                        // caught below, so the request is resent.
                        String text = new String(content, "UTF-8");
                        JsonObject json = new JsonObject(text);
                        int result = json.getInt("result");
                        String message = json.getString("msg");
                        // A callback that returns false leaves display to this code: a non-empty
                        // msg is localized and passed to PathManager.requestPath, whatever the
                        // result code.
                        if (!request.callback.onResponse(request.act, true, null, content)) {
                           if (result != StateCodes.stateSix
                              && result != StateCodes.stateThree
                              && result != StateCodes.stateOne
                              && result != StateCodes.stateTwo
                              && result != StateCodes.stateEight
                              && result != StateCodes.stateTwentyFive) {
                              if (!CommonUtil.isNullOrEmpty(message)) {
                                 PathManager.requestPath(LangText.localize(message), true);
                              }
                           } else if (!CommonUtil.isNullOrEmpty(message)) {
                              PathManager.requestPath(LangText.localize(message), true);
                           }
                        }
                     }

                     // These two index codes are handed to NetworkClient.removePending and the busy flag
                     // is cleared, as in the 404, other-status and give-up paths.
                     int index = request.act;
                     if (index == ItemTypes.codeNine || index == ItemTypes.codeSeventeen) {
                        NetworkClient.removePending(index);
                     }

                     NetworkClient.setBusy(false);
                  } else if (responseCode == 404) {
                     ResponseCallback callback = request.callback;
                     if (callback == null || !callback.onResponse(request.act, false, "Network error,statusCode=" + responseCode, null)) {
                        BillingBridge.platform.showMessage("Network error,statusCode=" + responseCode);
                     }

                     int index = request.act;
                     if (index == ItemTypes.codeNine || index == ItemTypes.codeSeventeen) {
                        NetworkClient.removePending(index);
                     }

                     NetworkClient.setBusy(false);
                  } else {
                     Log.printLine("网络连接异常，状态码=" + responseCode);
                     ResponseCallback callback = request.callback;
                     if (callback == null || !callback.onResponse(request.act, false, "Network error,statusCode=" + responseCode, null)) {
                        BillingBridge.platform.showMessage("Network error,statusCode=" + responseCode);
                     }

                     int index = request.act;
                     if (index == ItemTypes.codeNine || index == ItemTypes.codeSeventeen) {
                        NetworkClient.removePending(index);
                     }

                     NetworkClient.setBusy(false);
                  }

                  // Any HTTP status ends the request here; only exceptions lead to a resend.
                  continue nextRequest;
               } catch (Exception e) {
                  Cheats.onRequestFailed();
                  e.printStackTrace();
                  Log.printLine("异常=" + e.toString());
                  // With three retries a request is sent at most four times, with a one-second
                  // sleep before each resend.
                  if (retries < 3) {
                     retries++;
                     Log.debugLog("100毫秒后第" + retries + "次重新联网");

                     try {
                        Thread.sleep(1000L);
                     } catch (InterruptedException e1) {
                        e1.printStackTrace();
                     }
                     continue;
                  }

                  Log.printLine("超过" + 3 + "次失败放弃");
                  // After the last failure the callback gets the zh text when ResourceLoader's
                  // language is zh and English otherwise; returning true suppresses the message
                  // box.
                  boolean showFailure = true;
                  if (request.callback != null) {
                     if (ResourceLoader.getLanguage().equals("zh")) {
                        showFailure = !request.callback
                           .onResponse(request.act, false, "网络连接失败，如果多次尝试仍然连不上，就说明你需要使用海外加速器。", null);
                     } else {
                        showFailure = !request.callback.onResponse(request.act, false, "Network connect fail,try again later.", null);
                     }
                  }

                  if (showFailure) {
                     if (ResourceLoader.getLanguage().equals("zh")) {
                        BillingBridge.platform.showMessage("网络连接失败，如果多次尝试仍然连不上，就说明你需要使用海外加速器。");
                     } else {
                        BillingBridge.platform.showMessage("Network connect fail,try again later.");
                     }
                  }

                  int index = request.act;
                  if (index == ItemTypes.codeNine || index == ItemTypes.codeSeventeen) {
                     NetworkClient.removePending(index);
                  }

                  NetworkClient.setBusy(false);
                  continue nextRequest;
               }
            }
         }

         // Sleeps half a second only when the queue was empty, then checks again.
         try {
            Thread.sleep(500L);
         } catch (Exception e) {
         }
      }
   }
}
