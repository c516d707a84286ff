/*
 * Uploads one file as a multipart/form-data POST on a background thread and hands the server's
 * reply to a listener on the UI thread. doInBackground unpacks five positional arguments, builds
 * the user_id, token and device_id text fields, and passes them to uploadFile. uploadFile writes
 * the text parts, then the file part under the "avatar" field, and reads the whole response as
 * UTF-8. Success and failure both produce a plain string, so the listener must tell them apart by
 * content.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片的工具类
 */
public class UploadTask extends AsyncTask<Object, Integer, String> {

    private static final String LOG_TAG = "UploadTask";

    /**
     * Context handed through to uploadFile.
     */
    private Context m_context = null;
    /**
     * Receives the result in onPostExecute; if null, the result is dropped.
     */
    private OnUploadTaskCompleteListener m_onTaskCompleteListener = null;
    /**
     * Also keeps the last result after the task ends.
     */
    private String strRet;

    public interface OnUploadTaskCompleteListener {
        void onComplete(String result);
    }

    public UploadTask(Context context, OnUploadTaskCompleteListener completeListener) {
        m_context = context;
        m_onTaskCompleteListener = completeListener;
    }

    // 参数依次为: user_id, 上传地址, 文件全路径, device_id, token
    @Override
    protected String doInBackground(Object... params) {

        // 获取传递过来的参数
        int user_id = (Integer) params[0];
        // Arguments must arrive in the order Integer, String, String, String, String. A wrong type
        // throws ClassCastException, and fewer than five throws ArrayIndexOutOfBoundsException.
        String connecturl = (String) params[1];
        String fullfileName = (String) params[2];
        String device_id = (String) params[3];
        String token = (String) params[4];

        // 开始上传文件
        List<Pair<String, String>> listParam = new ArrayList<Pair<String, String>>();
        // The three text fields are written to the body in this order.
        listParam.add(new Pair<String, String>("user_id", String.valueOf(user_id)));
        listParam.add(new Pair<String, String>("token", token));
        listParam.add(new Pair<String, String>("device_id", device_id));

        strRet = uploadFile(m_context, connecturl, fullfileName, "avatar", listParam);
        return strRet;
    }

    @Override
    protected void onPostExecute(String strResult) {
        // Runs on the UI thread once doInBackground returns.
        if (m_onTaskCompleteListener != null) {
            m_onTaskCompleteListener.onComplete(strResult);
        }
    }

    /**
     * 上传文件到服务器
     */
    public String uploadFile(Context context, String strURL, String strFileName,
                             String strFileTag, List<Pair<String, String>> listParam) {
        String strNewLine = "\r\n";
        String strTwoHyphens = "--";
        String strBoundary = "a13asflad23fpo9fuaidsfjsd";

        // Each part opens with "--" plus the boundary plus CRLF. The body closes with the same
        // boundary followed by "--". The boundary must match the one in the Content-Type header
        // below, or the server cannot split the parts.
        String strStartFlagLine = strTwoHyphens + strBoundary + strNewLine;
        String strEndFlagLine = strTwoHyphens + strBoundary + strTwoHyphens + strNewLine;

        try {
            String strFileFullName = strFileName;
            URL url = new URL(strURL);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            // A 10 s connect or read timeout raises SocketTimeoutException, which the catch turns
            // into "error".
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setReadTimeout(10000);
                /*
                 * Use a post method.
				 */
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + strBoundary);

            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());

            // 为了避免中文乱码，对所有参数都进行转码
            if (listParam != null && listParam.size() > 0) {
                for (Pair<String, String> pair : listParam) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(strStartFlagLine);
                    sb.append("Content-Disposition: form-data; name=\"" + pair.first + "\"");
                    // Values are URL-encoded, so a space arrives as "+" and non-ASCII characters
                    // as %XX sequences; the server must decode them.
                    sb.append(strNewLine + strNewLine + URLEncoder.encode(pair.second, "UTF-8"));
                    dos.write(sb.toString().getBytes("utf-8"));
                    // CRLF ends the value before the next boundary line.
                    dos.write(strNewLine.getBytes("utf-8"));
                }
            }

            dos.writeBytes(strTwoHyphens + strBoundary + strNewLine);
            // writeBytes keeps only the low byte of each char, so the file name in this header
            // should be ASCII.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + strFileTag + "\"; filename=\"" + strFileName + "\"" + strNewLine);
            dos.writeBytes("Content-Type: application/octet-stream");
            dos.writeBytes(strNewLine + strNewLine);
            FileInputStream fStream = new FileInputStream(strFileFullName);
            /*
             * can read 1024 bytes a time.
			 */
            int nBufferSize = 1024;
            byte[] buffer = new byte[nBufferSize];
            int nLen = -1;
			/*
             * Read file
			 */
            while ((nLen = fStream.read(buffer)) != -1) {
                dos.write(buffer, 0, nLen);
            }

            // The CRLF ends the file data before the closing boundary.
            dos.writeBytes(strNewLine);
            dos.writeBytes(strEndFlagLine);

            fStream.close();
            dos.flush();

            // 一定要获取服务器返回的结果，否则上传不能进行下去
            InputStreamReader is = new InputStreamReader(httpUrlConnection.getInputStream(), "UTF-8");
            StringBuffer sb = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                sb.append((char) ch);
            }
            return sb.toString().trim();
        } catch (Exception e) {
            Exception exCurrent = e;
            while (exCurrent instanceof SocketTimeoutException) {
                try {
                    // 连接超时
                    return "error";
                } catch (Exception ex2) {
                    exCurrent = ex2;
                }
            }
            exCurrent.printStackTrace();
            return exCurrent.toString();
        }
    }
}
