// Stand-in for androidx AlertDialog under its real name: the same dialog and builder as androidx.appcompat.app.l / l.a_2.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends l {
	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends l.a_2 {
		public Builder(Context context) {
			super(context);
		}

		public Builder setTitle(int titleId) {
			b(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			b(title);
			return this;
		}

		public Builder setMessage(int messageId) {
			a(messageId);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			c(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			a(textId, listener);
			return this;
		}

		public Builder setView(View view) {
			b(view);
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			items(items, listener);
			return this;
		}

		public AlertDialog create() {
			return build(new AlertDialog(context));
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
