/*
 * A WebView with JavaScript enabled. Links load in place, or, when targetSelf is false, open in
 * the system viewer through a new-task ACTION_VIEW intent. Static helpers build a pkg and ver
 * query suffix for this app, find a view by its id resource name, and convert dp to pixels through
 * UiTool.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velteren.common.util.UiTool;

import java.net.URLEncoder;

public class WebControl extends WebView {

    public WebControl(final Context context, final boolean targetSelf) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (targetSelf) {
                    return false;//本窗口打开
                }
                //系统浏览器打开
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK allows the intent to be started from any Context, not only from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        });
    }

    //广告请求附加的本应用参数
    public static String getParas(Context context, String id) {
        String pkg = context.getPackageName();
        String ver = "";
        try {
            ver = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            // For example, package a.b with versionName 1.0 gives "&pkg=a.b&ver=1.0". If the
            // package lookup fails, ver stays empty and the suffix ends in "&ver=".
            return "&pkg=" + URLEncoder.encode(pkg, "UTF-8") + "&ver=" + URLEncoder.encode(String.valueOf(ver), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static View findViewByName(Activity activity, String name) {
        int resId = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // getIdentifier returns 0 when no id resource has that name, so findViewById is skipped
        // and null is returned.
        if (resId == 0) {
            return null;
        }
        return activity.findViewById(resId);
    }

    public static int dp2px(Context context, float dp) {
        return UiTool.dpToPx(context, dp);
    }
}
