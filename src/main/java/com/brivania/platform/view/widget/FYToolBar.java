package com.brivania.platform.view.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.main.FYPlatform;

/**
 * Floating toolbar over the game activity: a small 用户中心 button laid over the activity's
 * content that opens the user centre. hide() takes it off again.
 */
public class FYToolBar {

	private Activity activity;
	private Button button;

	public FYToolBar(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		if (button != null) {
			return;
		}
		button = new Button(activity);
		button.setId(FYReSourceUtil.getId(activity, "fyToolBar"));
		button.setText("用户中心");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FYPlatform.getInstance().fyUserCenter(activity);
			}
		});
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(button, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	public void hide() {
		((ViewGroup) button.getParent()).removeView(button);
		button = null;
	}
}
