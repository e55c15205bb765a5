// Stand-in for androidx ContextCompat (obfuscated name androidx.core.content.a_2): the same as ContextCompat.
package androidx.core.content;

import android.content.Context;

public class a_2 extends ContextCompat {
	/** getColor */
	public static int a(Context context, int id) {
		return getColor(context, id);
	}

	/** checkSelfPermission */
	public static int a(Context context, String permission) {
		return checkSelfPermission(context, permission);
	}
}
