/*
 * The exit prompt with an ad image: ADDialog with the message above the image, and its buttons
 * cancel (left) and confirm (right).
 */
package mobi.zendanix.sdk.view;

import android.content.Context;
import android.widget.TextView;

public class ExitDialog extends ADDialog {

	public ExitDialog(Context context, String message) {
		super(context);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		fullView.addView(messageView, 0);
		fullView.getLeftBtn().setText("取消");
		fullView.getRightBtn().setText("确定");
	}
}
