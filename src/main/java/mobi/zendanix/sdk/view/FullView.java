/*
 * The content of ADDialog: the ad image above a row of two buttons, skip on the left and install
 * on the right.
 */
package mobi.zendanix.sdk.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FullView extends LinearLayout {
	private ImageView showIv;
	private Button leftBtn;
	private Button rightBtn;

	public FullView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		showIv = new ImageView(context);
		addView(showIv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(context);
		leftBtn = new Button(context);
		leftBtn.setText("跳过");
		rightBtn = new Button(context);
		rightBtn.setText("安装体验");
		buttons.addView(leftBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(rightBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getShowIv() {
		return showIv;
	}

	public Button getLeftBtn() {
		return leftBtn;
	}

	public Button getRightBtn() {
		return rightBtn;
	}
}
