package org.linphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The address field of the dialer (and the digits field of the call screen's dialpad). The
 * dialpad buttons type into it through DialpadButton.setAddressWidget.
 */
public class AddressText extends EditText {

    public AddressText(Context context) {
        super(context);
    }

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A text set from code leaves the cursor at its end, where the dialpad keys go on typing. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setSelection(length());
    }
}
