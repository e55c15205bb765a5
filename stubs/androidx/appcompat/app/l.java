// Stand-in for androidx AlertDialog (obfuscated name androidx.appcompat.app.l) and its Builder (l.a_2): a framework AlertDialog built from the builder's parts.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class l extends android.app.AlertDialog {
	protected l(Context context) {
		super(context);
	}

	/** getButton */
	public Button b(int whichButton) {
		return getButton(whichButton);
	}

	public static class a_2 {
		final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private CharSequence[] items;
		private DialogInterface.OnClickListener itemsListener;
		private boolean cancelable = true;

		public a_2(Context context) {
			this.context = context;
		}

		/** setCancelable */
		public a_2 a(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/** setMessage(CharSequence) */
		public a_2 a(CharSequence message) {
			this.message = message;
			return this;
		}

		/** setMessage(int) */
		public a_2 a(int messageId) {
			return a(context.getText(messageId));
		}

		/** setNegativeButton */
		public a_2 a(int textId, DialogInterface.OnClickListener listener) {
			negativeText = context.getText(textId);
			negativeListener = listener;
			return this;
		}

		/** setTitle(int) */
		public a_2 b(int titleId) {
			return b(context.getText(titleId));
		}

		/** setTitle(CharSequence) */
		public a_2 b(CharSequence title) {
			this.title = title;
			return this;
		}

		/** setView */
		public a_2 b(View view) {
			this.view = view;
			return this;
		}

		/** setPositiveButton */
		public a_2 c(int textId, DialogInterface.OnClickListener listener) {
			positiveText = context.getText(textId);
			positiveListener = listener;
			return this;
		}

		void items(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
		}

		/** Fills the given dialog with the parts set so far. */
		<D extends l> D build(final D dialog) {
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (items != null) {
				ListView list = new ListView(context);
				list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						if (itemsListener != null) {
							itemsListener.onClick(dialog, position);
						}
						dialog.dismiss();
					}
				});
				dialog.setView(list);
			} else if (view != null) {
				dialog.setView(view);
			}
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			dialog.setCancelable(cancelable);
			return dialog;
		}

		/** create */
		public l a() {
			return build(new l(context));
		}
	}
}
