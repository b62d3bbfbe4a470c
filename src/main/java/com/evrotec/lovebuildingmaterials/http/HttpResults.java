/*
 * Wraps OkHttp for an Activity. It builds GET requests, signed form POSTs and multipart uploads,
 * runs them on the shared client from HttpOKClient, and also downloads files. Results go to the
 * caller's Handler as Messages tagged with a caller-chosen what, and errors appear as toasts. JSON
 * replies are decoded by Gson into the runtime class of the BaseData the caller passed in. In the
 * asynchronous path, a code of -10000 goes to BaseUtil.exitLogin and no Message is sent. An
 * instance holds one loading dialog, the latest decode target and the latest non-upload Call, and
 * each request overwrites what the previous one left there.
 */
package com.evrotec.lovebuildingmaterials.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.defindview.LoadingDialog;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.FileUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpResults {
    /**
     * get请求
     */
    public static final int HTTPGET = 0x0001;
    /**
     * post请求
     */
    public static final int HTTPPOST = 0x0002;
    /**
     * Receives the result Messages, which are delivered on the Handler's own thread even though
     * the OkHttp callbacks that send them run on a worker thread; getData and getDataNoParse check
     * it for null before sending.
     */
    private Handler handler;
    /**
     * Used for the dialog, toasts, network checks and BaseUtil.exitLogin.
     */
    private Activity context;
    /**
     * Holds only a type before a reply arrives: its runtime class is handed to Gson, then the
     * field is replaced by the newly decoded object.
     */
    private BaseData mbaseData = null;
    /**
     * Created only in the constructor; hideProgressDialog dismisses it and sets it to null, so
     * later requests on this instance show no dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Last call started by getData, getSyncData, getDataNoParse, download or
     * downloadWithoutProgress; cancel acts on this one only, and uploadFile never stores its call
     * here.
     */
    private Call newCall;

    /**
     * The dialog appears at once, before any request is made, and stays until some callback runs
     * hideProgressDialog; a finishing activity gets no dialog.
     */
    public HttpResults(Activity context, Handler handler, boolean isShowProgressDialog,String hintText) {
        this.context = context;
        this.handler = handler;
        if (isShowProgressDialog && !context.isFinishing()){

            if (loadingDialog==null){
                loadingDialog = new LoadingDialog(context,hintText);
                loadingDialog.show();
            }else {
                if (loadingDialog.isShowing()){
                    loadingDialog.setLoadingText(hintText);
                }else {
                    loadingDialog = new LoadingDialog(context,hintText);
                    loadingDialog.show();//第一次加载时，显示进度框
                }
            }
        }
    }

    /**
     *
     * @param url
     * @param BUNDLE_TYPE
     * @param baseData
     * @param params param的值可以任意长度，要求格式必须为键值对
     */
    public void getData(String url, int BUNDLE_TYPE, final BaseData baseData, HashMap<String, String> params) {
        // Delegates with what = 0, so the Handler receives Messages with what 0.
        getData(url,  BUNDLE_TYPE,  baseData,  params,0);
    }

    /**
     *
     * @param url
     * @param BUNDLE_TYPE
     * @param baseData
     * @param params param的值可以任意长度，要求格式必须为键值对
     * @param what 定义handler.sendMessage()时message.what的值
     */
    public void getData(String url, int BUNDLE_TYPE, final BaseData baseData, HashMap<String, String> params, final int what) {
        // Only the class of this object matters; the reply is decoded into a new instance of that
        // class.
        this.mbaseData = baseData;
        Request request = null;
        // GET ignores params, so any query must already be in url; no-store plus no-cache tell
        // OkHttp neither to serve this request from its cache nor to store the reply.
        if (BUNDLE_TYPE == HTTPGET) {
            CacheControl.Builder builder = new CacheControl.Builder();
            builder.noStore();
            builder.noCache();
            CacheControl cacheControl = builder.build();
            request = new Request.Builder().cacheControl(cacheControl).url(url).build();


        } else if (BUNDLE_TYPE == HTTPPOST) {
            FormBody.Builder builder = new FormBody.Builder();
            // With null params the body is an empty form and no api_token is sent.
            if (params!=null) {
                // The caller's map is changed: build_version and system are put into it, so they
                // are sent as fields and are also part of the map passed to Config.getPostToken.
                params.put("build_version",BaseUtil.getVersionCode(BaseApplication.mContext)+"");
                params.put("system","android");
                //添加参数
                for (String key :  params.keySet()) {
                    builder.add(key,params.get(key));
                }
                // api_token is added to the form only, not to the map, so it is not an input to
                // its own computation.
                builder.add("api_token",Config.getPostToken(params));
            }
            RequestBody body = builder.build();
            request = new Request.Builder().url(url).post(body).build();
        }
        // enqueue returns at once; both callbacks below run on an OkHttp worker thread.
        newCall = HttpOKClient.getInstance().newCall(request);
        newCall.enqueue(new Callback() {
            //请求失败 运行在子线程
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is hidden first, and the toast then depends on whether the device
                // reports a usable network.
                hideProgressDialog();
                e.printStackTrace();
                if (BaseUtil.isNetworkAvailable(context)) {
                    ToastUtils.getInstance().showToastIgoreThread(context,"服务器数据异常,请稍后再试!");
                }else{
                    ToastUtils.getInstance().showToastIgoreThread(context,"网络不可用，请检查后重试");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //这里的response是服务器返回的数据,运行在子线程
                String responseStr = response.body().string();
                // An empty body produces a toast and no Message, so the Handler hears nothing for
                // this request.
                if (!TextUtils.isEmpty(responseStr)) {
                    Message message = Message.obtain();
                    message.what = what;
                    try {

                        Gson gson = new GsonBuilder()
                                .enableComplexMapKeySerialization()
                                .create();
                        // For example, passing a subclass instance yields a freshly decoded object
                        // of that subclass; the caller's object itself is not filled in.
                        mbaseData = gson.fromJson(responseStr,mbaseData.getClass());

                        // A code of -10000 calls BaseUtil.exitLogin instead of sending a Message.
                        if (TextUtils.equals("-10000",mbaseData.getCode())){
                            //登录失效
                            BaseUtil.exitLogin(context);
                        }else{
                            message.obj = mbaseData;
                            if (handler!=null) {
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        ToastUtils.getInstance().showToastIgoreThread(context,"服务器异常");
                        e.printStackTrace();
                    } catch (Exception e) {
                        ToastUtils.getInstance().showToastIgoreThread(context,"服务器异常");
                        e.printStackTrace();
                    } finally {
                        // Runs on every decode outcome; repeating it afterwards does nothing
                        // because the first call nulls the field.
                        hideProgressDialog();
                    }

                } else {
                    ToastUtils.getInstance().showToastIgoreThread(context,"服务器返回数据为空");
                }
                // Hides the dialog in the empty-body branch, which has no finally of its own.
                hideProgressDialog();
            }
        });

    }

    /**
     * 做同步请求使用,在子线程中调用
     * @param url
     * @param BUNDLE_TYPE
     * @param baseData
     * @param params param的值可以任意长度，要求格式必须为键值对
     */
    public BaseData getSyncData(String url, int BUNDLE_TYPE, final BaseData baseData, HashMap<String, String> params) {
        // Blocking twin of getData with the same request building; execute runs on the calling
        // thread. It returns the decoded object, even after exitLogin for -10000, and returns null
        // for a non-2xx status, an empty body, a decode error or an IOException.
        this.mbaseData = baseData;
        Request request = null;
        if (BUNDLE_TYPE == HTTPGET) {
            CacheControl.Builder builder = new CacheControl.Builder();
            builder.noStore();
            builder.noCache();
            CacheControl cacheControl = builder.build();
            request = new Request.Builder().cacheControl(cacheControl).url(url).build();


        } else if (BUNDLE_TYPE == HTTPPOST) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params!=null) {
                params.put("build_version",BaseUtil.getVersionCode(BaseApplication.mContext)+"");
                params.put("system","android");
                //添加参数
                for (String key :  params.keySet()) {
                    builder.add(key, params.get(key));
                }
                builder.add("api_token",Config.getPostToken(params));
            }
            RequestBody body = builder.build();
            request = new Request.Builder().url(url).post(body).build();
        }
        newCall = HttpOKClient.getInstance().newCall(request);
        try {
            Response execute = newCall.execute();
            // A non-2xx response is closed unread and reported the same way as a network failure
            // in getData.
            if (execute.isSuccessful()){
                String strData = execute.body().string();
                if (!TextUtils.isEmpty(strData)) {
                    try {
                        Gson gson = new GsonBuilder()
                                .enableComplexMapKeySerialization()
                                .create();
                        mbaseData = gson.fromJson(strData,mbaseData.getClass());
                        if (TextUtils.equals("-10000",mbaseData.getCode())){
                            //登录失效
                            BaseUtil.exitLogin(context);
                        }
                        // Returning inside the try still runs the finally below, so the dialog is
                        // hidden before the caller gets the object.
                        return mbaseData;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideProgressDialog();
                    }
                } else {
                    ToastUtils.getInstance().showToastIgoreThread(context,"服务器返回数据为空");
                }
                hideProgressDialog();
            }else{
                execute.close();
                hideProgressDialog();
                if (BaseUtil.isNetworkAvailable(context)) {
                    ToastUtils.getInstance().showToastIgoreThread(context,"服务器数据异常,请稍后再试!");
                }else{
                    ToastUtils.getInstance().showToastIgoreThread(context,"网络不可用，请检查后重试");
                }
            }
            Log.i("zfq", "run: ");
        } catch (IOException e) {
            e.printStackTrace();
            hideProgressDialog();
        }
        // Reached on every path that did not return a decoded object.
        return null;
    }

    /**
     * 获取数据不经过gason解析
     * @param url
     * @param BUNDLE_TYPE
     * @param params
     * @param what
     */
    public void getDataNoParse(String url, int BUNDLE_TYPE,  HashMap<String, String> params,final int what) {
        // Same request flow as getData, but the raw body string becomes message.obj, with no Gson
        // step and no -10000 check.
        Request request = null;
        if (BUNDLE_TYPE == HTTPGET) {
            CacheControl.Builder builder = new CacheControl.Builder();
            builder.noStore();
            builder.noCache();
            CacheControl cacheControl = builder.build();
            // Only this GET sets the Content-Type and charset headers.
            request = new Request.Builder().addHeader("Content-Type","application/json").addHeader("charset","UTF-8")
                    .cacheControl(cacheControl).url(url).build();
        } else if (BUNDLE_TYPE == HTTPPOST) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params!=null) {
                params.put("build_version",BaseUtil.getVersionCode(BaseApplication.mContext)+"");
                params.put("system","android");
                //添加参数
                for (String key :  params.keySet()) {
                    builder.add(key, params.get(key));
                }
                builder.add("api_token",Config.getPostToken(params));
            }
            RequestBody body = builder.build();
            request = new Request.Builder().url(url).post(body).build();
        }
        newCall = HttpOKClient.getInstance().newCall(request);
        newCall.enqueue(new Callback() {
            //请求失败 运行在子线程
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgressDialog();
                e.printStackTrace();
                // Unlike getData, one fixed toast is shown whatever the network state.
                ToastUtils.getInstance().showToastIgoreThread(context,"服务器数据异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //这里的response是服务器返回的数据,运行在子线程
                String responseStr = response.body().string();
                LogUtils.d("http",responseStr);
                if (!TextUtils.isEmpty(responseStr)) {
                    Message message = Message.obtain();
                    message.what = what;
                    // Receivers must cast obj to String here, not to BaseData.
                    message.obj = responseStr;
                    if (handler!=null) {
                        handler.sendMessage(message);
                    }
                } else {
                    ToastUtils.getInstance().showToastIgoreThread(context,"服务器返回数据为空");
                }
                hideProgressDialog();
            }
        });
    }

    /**
     * 关闭进度框
     */
    private void hideProgressDialog() {
            // Repeating it is harmless: after the first call the field is null, so later calls
            // from other branches or callbacks do nothing.
            if (loadingDialog!=null && loadingDialog.isShowing()){

                loadingDialog.dismiss();
            }
        loadingDialog = null;

    }

    /**
     * 文件下载
     *
     * @param url
     * @param destDir 目标文件目录及文件名
     */
    public void download(String url,final String destDir,final int what) {
        // Turns download events into Messages: done=true carries progress for a chunk, and
        // done=false means failure.
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(long soFarBytes, long totalBytes, boolean done) {
                if (done) {
                    // The 100l makes the product long-valued. For example, with a total of 8192
                    // bytes, the first 2048-byte chunk gives 2048*100/8192 = 25, and the value
                    // reaches 100 when sum equals total.
                    long percent = soFarBytes * 100l / totalBytes;
                    Log.d("http", "下载了" + percent + "%");
                    Message message = Message.obtain();
                    message.what = what;
                    message.arg1 = (int) percent;
                    // One Message is sent per chunk, so the Handler receives a series of Messages
                    // with the same what and a rising arg1.
                    handler.sendMessage(message);
                    // The first chunk already hides the dialog; later calls do nothing.
                    hideProgressDialog();
                } else {
                    Log.d("http", "下载失败");
                    hideProgressDialog();
                    ToastUtils.getInstance().showToastIgoreThread(context,"下载失败");
                }
            }
        };

        //构造请求
        Request request = new Request.Builder().url(url).build();

        //发起异步请求
        newCall = HttpOKClient.getInstance().newCall(request);
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A network failure is reported as done=false with zero counts.
                progressListener.update(0, 0, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is closed and reported as a failure without touching the
                // destination file.
                if (!response.isSuccessful()) {
                    response.close();
                    progressListener.update(0, 0, false);
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                int len = 0;
                byte[] buf = new byte[2048];
                // destDir is the full path of the output file, not a folder.
                File file = new File(destDir);
                // Any existing file is replaced. createNewFile runs inside the try, so its
                // IOException is reported through the listener.
                if (file.exists()) {
                    file.delete();
                }

                try {

                    // Total comes from the response's Content-Length and feeds the percent
                    // calculation.
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    file.createNewFile();
                    long sum = 0;
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        fos.write(buf, 0, len);
                        // Called after each write, so reported progress matches bytes already
                        // handed to the file stream.
                        progressListener.update(sum, total, true);
                    }
                    fos.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                    // A partially written file is removed and the failure is reported.
                    file.delete();
                    progressListener.update(0, 0, false);
                } finally {
                    // Each stream is closed only if it was opened; a close error is printed and
                    // ignored.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * 文件下载。不显示进度
     *
     * @param url
     * @param destDir 目标文件目录及文件名
     */
    public void downloadWithoutProgress(String url,final String destDir,final int what) {

        //构造请求
        Request request = new Request.Builder().url(url).build();

        //发起异步请求
        newCall = HttpOKClient.getInstance().newCall(request);
        // Has no per-chunk reporting: only failure toasts and one completion Message.
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                hideProgressDialog();
                ToastUtils.getInstance().showToastIgoreThread(context,"下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                int len = 0;
                byte[] buf = new byte[2048];
                File file = new File(destDir);
                if (file.exists()) {
                    file.delete();
                }

                try {

                    response.body().contentLength();
                    is = response.body().byteStream();
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Success is one Message with arg1 fixed at 100, sent only after the whole
                    // body has been written and flushed.
                    Message message = Message.obtain();
                    message.what = what;
                    message.arg1 = 100;
                    handler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write error shows a toast and sends no Message.
                    ToastUtils.getInstance().showToastIgoreThread(context,"下载失败");
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                        // The dialog is hidden after both streams are closed.
                        hideProgressDialog();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }





    /**
     * 上传图片文件
     ***/
    public void uploadImage(String url,int BUNDLE_TYPE,final BaseData baseData,HashMap<String, String> params,final int what,File file,String key) {
        // Image uploads take the non-video branch, so the file is sent under the caller's key.
        uploadFile(url,BUNDLE_TYPE,baseData,params,what,file,key,false);
    }

    /**
     * 上传文件
     ***/
    public void uploadFile(String url,int BUNDLE_TYPE,final BaseData baseData,HashMap<String, String> params,final int what,File file,String key,boolean isVideo) {
        // Multipart POST; unlike the form posts, build_version and system are not added, so the
        // token is computed from params exactly as passed.
        this.mbaseData = baseData;
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        //设置类型
        multipartBuilder.setType(MultipartBody.FORM);
        // With a null file nothing is built or sent.
        if (file!=null) {
            if (isVideo){
                // A video is sent as octet-stream under "video", together with a "video_cover" PNG
                // part read from the thumbnail path that FileUtil.getVideoThumbnail returns for
                // it.
                RequestBody body = RequestBody.Companion.create(file, MediaType.Companion.parse("application/octet-stream"));
                multipartBuilder.addFormDataPart("video", file.getName(), body);
                //根据视频路径生成封面图
                File thumbFile = new File(FileUtil.getVideoThumbnail(file.getAbsolutePath()));
                RequestBody thumbBody = RequestBody.Companion.create(thumbFile, MediaType.Companion.parse("image/png"));
                multipartBuilder.addFormDataPart("video_cover",thumbFile.getName(), thumbBody);

            }else {
                // 图片
                RequestBody body = RequestBody.Companion.create(file, MediaType.Companion.parse("image/png"));
                // Any image is declared as image/png, whatever its real format.
                multipartBuilder.addFormDataPart(key, file.getName(), body);
            }
            if (params!=null) {

                //添加参数
                for (String k : params.keySet()) {
                    multipartBuilder.addFormDataPart(k, params.get(k));
                }
                // The token is computed after every param has become a part, and it is appended as
                // one more part.
                String token = Config.getPostToken(params);
                multipartBuilder.addFormDataPart("api_token", token);
            }

            // The upload call is enqueued without being kept in newCall, so cancel cannot reach
            // it.
            RequestBody body = multipartBuilder.build();

            //发起请求
            Request request = new Request.Builder().url(url).post(body).build();

            //发起异步请求
            HttpOKClient.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    if (BaseUtil.isNetworkAvailable(context)) {
                        ToastUtils.getInstance().showToastIgoreThread(context,"服务器数据异常,请稍后再试!");
                    }else{
                        ToastUtils.getInstance().showToastIgoreThread(context,"网络不可用，请检查后重试");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    LogUtils.d("http",responseStr);
                    if (!TextUtils.isEmpty(responseStr)) {
                        Message message = Message.obtain();
                        message.what = what;
                        try {

                            // Uses a plain Gson and, unlike getData, has no -10000 check; the
                            // result still takes the runtime class of the passed object.
                            mbaseData = new Gson().fromJson(responseStr,mbaseData.getClass());
                            message.obj = mbaseData;
                            handler.sendMessage(message);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showToastIgoreThread(context,"服务器返回json格式错误");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showToastIgoreThread(context,"服务器返回json格式错误");
                        }finally {
                            mbaseData.isSuccess();
                            hideProgressDialog();
                        }

                    } else {
                        ToastUtils.getInstance().showToastIgoreThread(context,"服务器返回数据为空");
                    }
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Cancels the last stored call; for an enqueued call that has not finished, OkHttp then
     * delivers onFailure, which hides the dialog and shows a toast.
     */
    public void cancel() {
        if (newCall!=null) {
            newCall.cancel();
        }
    }
}
