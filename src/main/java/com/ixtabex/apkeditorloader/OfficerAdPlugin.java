/*
 * Fetches ad settings for an id over HTTP, then overlays a WebView showing the returned Url on the
 * activity's window. The JSON is parsed inside the request callback, and the view work is posted
 * to the UI thread. The overlay goes in a container that is either found by name or newly made,
 * with an optional close button and auto-close timer. For ten seconds after it is attached, a
 * timer keeps raising it above other views.
 */
package com.ixtabex.apkeditorloader;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtabex.apkeditorloader.urlhttp.CallBackUtil;
import com.ixtabex.apkeditorloader.urlhttp.RealResponse;
import com.ixtabex.apkeditorloader.urlhttp.UrlHttpUtil;
import com.ixtabex.apkeditorloader.urlhttp.WebControl;

import java.util.Date;

import org.json.JSONObject;

public class OfficerAdPlugin {

    /**
     * The id goes into the query string, followed by whatever WebControl.getParas builds for this
     * activity and id. The request runs asynchronously, so show returns before any ad appears.
     */
    public static void show(Activity context, String id) {
        UrlHttpUtil.get("http://www.apkeditor.cn/plugin/GetAdInfo.aspx?id=" + id + WebControl.getParas(context, id), new CallBackUtil<Object>() {
            @Override
            public Object onParseResponse(RealResponse response) {
                String json = "" + getRetString(response.inputStream);
                if (json.contains("")) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        obj.get("").toString();
                        obj.get("Title").toString();
                        String Url = obj.get("Url").toString();
                        // The Date(String) constructor parses the text leniently and throws
                        // IllegalArgumentException on text it cannot read; like a missing key or a
                        // bad number below, that ends in the empty catch, so no ad is shown.
                        Date ValidTime = new Date(obj.get("ValidTime").toString());
                        // IsEnable is true for "1". IsCancel, which controls the close button, is
                        // true for "0". Target_Self, passed to the WebControl constructor, is true
                        // when Target is "0".
                        boolean IsEnable = "1".equals(obj.get("IsEnable").toString().toLowerCase());
                        boolean IsCancel = "0".equals(obj.get("IsCancel").toString().toLowerCase());
                        boolean Target_Self = "0".equals(obj.get("Target").toString().toLowerCase());
                        int ADPositon = Integer.parseInt(obj.get("ADPositon").toString());
                        int Seconds = Integer.parseInt(obj.get("Seconds").toString());
                        String ControlId = obj.get("ControlId").toString();
                        // The ad is shown only while enabled and not expired; a ValidTime exactly
                        // equal to now still counts as valid.
                        if (IsEnable&&ValidTime.getTime()>=(new Date()).getTime()) {
                            // Views may only be created and attached on the UI thread, so all
                            // layout work is posted there.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // ADPositon 0, 1 and 2 map to top, bottom and center; any
                                    // other value, such as 5, falls back to bottom.
                                    int position = Gravity.BOTTOM;
                                    if(ADPositon==0){
                                        position = Gravity.TOP;
                                    }else if(ADPositon==1){
                                        position = Gravity.BOTTOM;
                                    }else if(ADPositon == 2){
                                        position = Gravity.CENTER;
                                    }
                                    ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    // These margins are raw pixels, 150 on each side, not dp.
                                    mp.setMargins(150, 150, 150, 150);//	自己设定控件位置
                                    WebControl webView = new WebControl(context,Target_Self);
                                    webView.setLayoutParams(mp);
                                    webView.loadUrl(Url);
                                    // A one-element array lets the click handler and the timers
                                    // replace the container reference. Setting it to null marks
                                    // the overlay as removed, so later callbacks skip it.
                                    final ViewGroup[] layoutHolder = {null};
                                    if("".equals(ControlId)){
                                        layoutHolder[0] = new RelativeLayout(context);
                                    }else{
                                        // The named view is used as the container, and a new
                                        // RelativeLayout is made when no view has that name.
                                        layoutHolder[0] = (ViewGroup) WebControl.findViewByName(context, ControlId);
                                        if(layoutHolder[0]==null){
                                            layoutHolder[0] = new RelativeLayout(context);
                                        }
                                    }
                                    layoutHolder[0].setBackgroundColor(Color.TRANSPARENT);
                                    layoutHolder[0].addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                    //关闭
                                    if (IsCancel) {
                                        Button btn_click_one = new Button(context);
                                        // The close button is a 32 dp square, converted to pixels
                                        // by WebControl.dp2px. The RelativeLayout rules below pin
                                        // it to the container's top-right corner.
                                        ViewGroup.MarginLayoutParams btnParams = new ViewGroup.MarginLayoutParams(WebControl.dp2px(context, 32), WebControl.dp2px(context, 32));
                                        btnParams.setMargins(0,0,0,0);
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(btnParams);
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        btn_click_one.setText("");
                                        btn_click_one.setLayoutParams(layoutParams);
                                        layoutHolder[0].addView(btn_click_one);
                                        btn_click_one.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // When a ControlId was given, the container belongs
                                                // to the activity's own layout, so it is only
                                                // hidden. Otherwise it is removed from the decor
                                                // view and the reference is cleared.
                                                if(!"".equals(ControlId)){
                                                    layoutHolder[0].setVisibility(View.GONE);
                                                }else {
                                                    ViewGroup activiteDecor = (ViewGroup) context.getWindow().getDecorView();
                                                    activiteDecor.removeView(layoutHolder[0]);
                                                    layoutHolder[0] = null;
                                                }
                                            }
                                        });
                                        // Auto-close is armed only with the close button. For
                                        // example, Seconds = 5 gives a 5000 ms timer that removes
                                        // the overlay when it finishes.
                                        if (Seconds > 0) {
                                            new CountDownTimer(Seconds * 1000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                }

                                                @Override
                                                public void onFinish() {
                                                    // The null check skips removal when the close button
                                                    // has already removed the overlay.
                                                    if(layoutHolder[0]!=null){
                                                        ViewGroup activiteDecor = (ViewGroup) context.getWindow().getDecorView();
                                                        activiteDecor.removeView(layoutHolder[0]);
                                                        layoutHolder[0] = null;
                                                    }
                                                }
                                            }.start();
                                        }
                                    }
                                    //启动
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position);
                                    // A container found by name already has a parent and stays
                                    // where it is. In that case it is not added to the decor view,
                                    // and the ten-second raise timer is not started.
                                    if (layoutHolder[0].getParent() != null) {
                                        //已经启动过，不再执行
                                        return;
                                    }
                                    ViewGroup activiteDecor = (ViewGroup) context.getWindow().getDecorView();
                                    // The gravity computed above decides where the full-width,
                                    // content-height container sits on the window.
                                    activiteDecor.addView(layoutHolder[0], params);
                                    layoutHolder[0].bringToFront();
                                    // Ten one-second ticks, plus the finish callback, each call
                                    // bringToFront again, so views added soon after do not cover
                                    // the ad. Once the overlay is closed, the reference is null
                                    // and the calls are skipped.
                                    new CountDownTimer(10000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            if(layoutHolder[0]!=null){
                                                layoutHolder[0].bringToFront();
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            if(layoutHolder[0]!=null){
                                                layoutHolder[0].bringToFront();
                                            }
                                        }
                                    }.start();
                                }
                            });
                        }
                    }catch (Exception exp){

                    }
                }
                // The null result is what onResponse receives; any parse or setup error before
                // this point is swallowed silently.
                return null;
            }

            // Request failures are ignored, so a failed fetch just shows nothing.
            @Override
            public void onFailure(int code, String errorMessage) {

            }

            // All work happens in onParseResponse, so nothing is left to do here.
            @Override
            public void onResponse(Object response) {

            }
        });
    }
}
