/*
 * Shows a translucent, title-less dialog that holds a FullView with an image and two buttons. Each
 * button first dismisses the dialog, then passes the click, with that FullView button, to the
 * caller's listener if one is set. Listeners can be set after construction because the click
 * handlers read the fields only when a click happens.
 */
package mobi.zendanix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import mobi.zendanix.sdk.utils.MetricUtil;

public class ADDialog extends Dialog {
	protected FullView fullView;
	private View.OnClickListener negitiveButtonListener;
	private View.OnClickListener positiveButtonListener;
	public ADDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		fullView = new FullView(context);
		fullView.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes on every left-button click, even when no negative listener is
				// set.
				dismiss();

				if (negitiveButtonListener != null) {
					negitiveButtonListener.onClick(fullView.getLeftBtn());
				}
			}
		});

		fullView.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (positiveButtonListener != null) {
					positiveButtonListener.onClick(fullView.getRightBtn());
				}
			}
		});

		// The content gets a fixed 300 by 320 size through MetricUtil.getDip. The window wraps
		// that size and is centered.
		setContentView(fullView, new RelativeLayout.LayoutParams(MetricUtil.getDip(context, 300.0F), MetricUtil.getDip(context, 320.0F)));
		Window window = getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	public void setDrawableImage(Drawable drawable) {
		// The drawable becomes the background of the view returned by getShowIv, not its image
		// content.
		fullView.getShowIv().setBackgroundDrawable(drawable);
	}

	public void setPositiveButtonListener(View.OnClickListener positiveButtonListener) {
		this.positiveButtonListener = positiveButtonListener;
	}

	public void setNegitiveButtonListener(View.OnClickListener negitiveButtonListener) {
		this.negitiveButtonListener = negitiveButtonListener;
	}
}
