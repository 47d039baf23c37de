/*
 * Shows the launch screen and fades its image from half to full opacity over two seconds. It then
 * opens either the guide screen or the main screen and closes itself. The choice rests on the
 * is_show_guide flag, read through ConfigManager with true as the second argument.
 */
package com.valvavia.phonetheft.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valvavia.manager.ConfigManager;
import com.valvavia.suileyoo.phonetheft.R;

/**
 * 启动页，动画结束后进入引导页或首页
 */
public class HomeLaunchActivity extends Activity {

	private ImageView mLoadingView;
	private Animation animation_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch);
		
		mLoadingView = (ImageView) findViewById(R.id.iv_loading);
		animation_enter = new AlphaAnimation(0.5f, 1.0f);
		animation_enter.setDuration(2000);
		animation_enter.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goHome();
			}

		});
		// Navigation happens only in onAnimationEnd, so leaving this screen depends on the
		// animation running to its end.
		mLoadingView.setAnimation(animation_enter);
	}

	/**
	 * 进入首页activity，从ConfigManager个性化管理器中获取标志 如果是第一次启动(从未启动过)，就进入第一次启动指导页面，否则进入首页
	 */
	private void goHome() {
		boolean isShowGuide = ConfigManager.getInstance().getBolean(
				"is_show_guide", true);
		// Both branches start their screen and then reach finish, so pressing back on the next
		// screen does not return to this launch page.
		Intent intent;
		if (isShowGuide) {// 如果是第一次启动,就进入第一次启动指导页面
			intent = new Intent(HomeLaunchActivity.this, HomeGuideActivity.class);
			startActivity(intent);
		} else {// 否则进入首页
			intent = new Intent(HomeLaunchActivity.this, HomeMainActivity.class);
			startActivity(intent);
		}
		// 销毁当前启动页activity
		HomeLaunchActivity.this.finish();
	}
}
