/*
 * Checks that AndroidWXEntryActivity, started with a WeChat error-code extra, always finishes
 * itself and passes only a success to the callback of the last bean given to ShareTool.share.
 * Registering WeChat's package makes the app look installed. One bean is shared, then three
 * answers are delivered in turn.
 */
package com.cydatix.yingqiu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.velteren.common.config.AcpConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidWXEntryActivityTest {

	@Test
	public void resultReachesShareCallbackAndActivityFinishes() {
		Application app = RuntimeEnvironment.getApplication();
		AcpConfig.S_applicationContext = app;
		PackageInfo p = new PackageInfo();
		p.packageName = ConstantsAPI.WX_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(p);
		List<Boolean> got = new ArrayList<>();
		ShareBean b = new ShareBean();
		b.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		b.onShareCallback = got::add;
		// content not ready: a toast, but the bean and its callback are kept for WeChat's answer
		ShareTool.share(b);
		for (int code : new int[] {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_OK}) {
			Intent i = new Intent(app, AndroidWXEntryActivity.class).putExtra(ConstantsAPI.KEY_ERR_CODE, code);
			assertTrue(Robolectric.buildActivity(AndroidWXEntryActivity.class, i).setup().get().isFinishing());
			// Cancel and auth-denied leave got empty. Only ERR_OK, code 0 here, adds true, so
			// after the loop got holds exactly one entry.
			assertEquals(code == 0 ? List.of(true) : List.of(), got);
		}
		// The success flag stays false even after the ERR_OK answer.
		assertFalse(ControlConfig.S_isShareSuccess);
	}
}
