/*
 * Builds a dialpad key from XML attributes and wires its presses to the SIP core and a shared
 * address field. The constructor picks a layout by the template attribute and fills labels and
 * scaled images. It then makes itself the only clickable, focusable view and attaches one
 * DialpadKeyListener for clicks, touches and long clicks. Touch-down plays a local DTMF tone and
 * touch-up or cancel stops it. The click stops any tone, sends the digit into an active call and
 * inserts it into the field set by setAddressWidget. Long-pressing the key labelled 0 inserts a
 * plus sign instead.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.onecloud.onecloudmobile.R;

import app.shared.base.Styleables;

import org.linphone.CoreManager;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.tools.Log;
import org.linphone.settings.CoreSettings;
import org.linphone.fragments.DialerFragment;
import org.linphone.views.AddressText;

public class DialpadButton extends RelativeLayout {
    RelativeLayout contentLayout = null;
    private boolean dtmfEnabled = true;
    private String label;
    /**
     * Static, so every button types into whichever AddressText was set last; while it is null,
     * keys still play and send tones but insert nothing.
     */
    private static AddressText addressWidget;

    public static void setAddressWidget(AddressText addressText)
    {
        addressWidget = addressText;
    }
    @Override
    public boolean performClick ()
    {
        return super.performClick();
    }

    public DialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.DialpadButton);

        String labelSmall = null;
        String labelAdditional = null;
        Drawable icon;
        Drawable image;
        Float imageScale;

        // Template 0 fills three text views, 1 shows text with an optional left icon, 2 shows
        // either the additional label or the image, and 3 shows text with an optional image.
        // Values outside 0 to 3 inflate nothing, so contentLayout stays null and getChildCount
        // below throws.
        int templateType = attributes.getInt(R.styleable.DialpadButton_dialpadButtonTemplate, 0);
        label = attributes.getString(R.styleable.DialpadButton_dialpadLabel);
        labelSmall = attributes.getString(R.styleable.DialpadButton_dialpadLabelSmall);
        labelAdditional = attributes.getString(R.styleable.DialpadButton_dialpadAdditionalLabel);
        icon = attributes.getDrawable(R.styleable.DialpadButton_dialpadIcon);
        // The scaled size is the intrinsic size times this factor, and the default is 0, so any
        // template that scales a drawable needs the attribute set above 0.
        imageScale = attributes.getFloat(R.styleable.DialpadButton_dialpadIconScale,0);
        image = attributes.getDrawable(R.styleable.DialpadButton_dialpadImage);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loaded on every construction and applied only in templates 0 and 3.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        if (templateType == 0)
        {
            contentLayout = (RelativeLayout)inflater.inflate(R.layout.dialpad_button_digit_additional, this, true);
            TextView textLarge = contentLayout.findViewById(R.id.dialpad_button_text_large);
            TextView textSmall = contentLayout.findViewById(R.id.dialpad_button_text_small);
            TextView textAdditional = contentLayout.findViewById(R.id.dialpad_button_text_additional);

            textLarge.setText((label));
            textLarge.setTypeface(typeface);
            textSmall.setText(labelSmall);
            if (labelAdditional != null)
                textAdditional.setText(labelAdditional);
        }
        else if (templateType == 1)
        {
            contentLayout = (RelativeLayout) inflater.inflate(R.layout.dialpad_button_text, this, true);
            TextView textLarge = contentLayout.findViewById(R.id.dialpad_button_text_large);
            textLarge.setVisibility(View.VISIBLE);
            textLarge.setText(label);

            if( icon != null) {
                // Both sides are taken from the intrinsic height, so a 48-pixel-high icon at scale
                // 0.5 becomes a 24 by 24 bitmap; the drawable must be a BitmapDrawable for the
                // cast below.
                int imageHeight = (int) (icon.getIntrinsicHeight() * imageScale);
                int imageWidth = (int) (icon.getIntrinsicHeight() * imageScale);
                Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();

                Drawable scaled = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,imageWidth, imageHeight, true));
                textLarge.setCompoundDrawablesWithIntrinsicBounds(scaled, null, null, null);
            }
        }
        else if (templateType == 2)
        {
            contentLayout = (RelativeLayout) inflater.inflate(R.layout.dialpad_button_image, this, true);
            // A non-empty additional label wins over the image: the text is shown and the image
            // view hidden. Otherwise the image attribute is required here, whereas template 3
            // checks it for null.
            if (labelAdditional != null && labelAdditional.length() > 0)
            {
                TextView textLarge = contentLayout.findViewById(R.id.dialpad_button_text_large);
                ImageView imageView = contentLayout.findViewById((R.id.dialpad_button_image));

                textLarge.setText(labelAdditional);

                textLarge.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
            else
            {
                ImageView imageView = contentLayout.findViewById((R.id.dialpad_button_image));

                int imageHeight = (int) (image.getIntrinsicHeight() * imageScale);
                int imageWidth = (int) (image.getIntrinsicHeight() * imageScale);
                Bitmap bitmap = ((BitmapDrawable)image).getBitmap();

                Drawable scaled = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,imageWidth, imageHeight, true));

                imageView.setImageDrawable(scaled);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        else if (templateType == 3)
        {
            contentLayout = (RelativeLayout)inflater.inflate(R.layout.dialpad_button_text, this, true);
            TextView textLarge = contentLayout.findViewById(R.id.dialpad_button_text_large);
            textLarge.setText(label);
            textLarge.setTypeface(typeface);
            if (image != null)
            {
                ImageView imageView = contentLayout.findViewById(R.id.dialpad_button_image);
                int imageHeight = (int) (image.getIntrinsicHeight() * imageScale);
                int imageWidth = (int) (image.getIntrinsicHeight() * imageScale);
                Bitmap bitmap = ((BitmapDrawable)image).getBitmap();

                Drawable scaled = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,imageWidth, imageHeight, true));
                imageView.setImageDrawable(scaled);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        // Children are made neither clickable nor focusable so taps and focus fall through to this
        // layout, whose listeners handle every press.
        int childCount = contentLayout.getChildCount ();
        View child;
        for (int i=0; i<childCount; i++)
        {
            child = contentLayout.getChildAt (i);
            child.setClickable (false);
            child.setFocusable (false);
            child.setFocusableInTouchMode (false);
        }

        setClickable (true);
        setEnabled (true);
        setFocusable (true);
        setFocusableInTouchMode (false);

        // One listener object serves all three events, so the dtmfActive flag set on touch-down is
        // seen and cleared by the click that follows.
        DialpadKeyListener dialpadKeyListener = new DialpadKeyListener();

        setOnClickListener(dialpadKeyListener);
        setOnTouchListener(dialpadKeyListener);

        // Only the key labelled exactly 0 gets a long-click action; because onLongClick returns
        // true the press is consumed and the normal click with its digit insert does not run.
        if ("0".equals(label)) {
            setOnLongClickListener(dialpadKeyListener);
        }

        // The TypedArray is recycled only after every attribute above has been read from it.
        attributes.recycle();
    }

    class DialpadKeyListener implements OnClickListener, OnTouchListener, OnLongClickListener
    {
        boolean dtmfActive;
        final char digit;

        DialpadKeyListener()
        {
            super ();

            // The first character of the label is both the DTMF digit and the inserted character,
            // so every button needs a non-empty label; a label of 10 would send only 1.
            digit = label.charAt (0);
        }

        /**
         * Callers run this before any core call; when the service is not ready it logs a warning
         * and shows a short toast, and the caller returns without touching the core.
         */
        private boolean isServiceReady() {
            boolean serviceReady = LinphoneService.isReady();
            if (!serviceReady)
            {
                Log.w("Service is not ready while pressing digit");
                Toast.makeText(DialpadButton.this.getContext(),
                        DialpadButton.this.getContext().getString(R.string.skipable_error_service_not_ready),
                        Toast.LENGTH_SHORT).show();
            }

            return serviceReady;
        }

        /**
         * Offers disable-or-upload items when debug logging is on and an enable item when it is
         * off; the tapped index goes to LogDialogClickListener or EnableLogDialogClickListener.
         * The address field is cleared right after the dialog shows, removing the typed trigger
         * address.
         */
        void showLogPopup()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(DialpadButton.this.getContext());

            builder.setTitle(DialpadButton.this.getContext().getString(R.string.debug_popup_title));

            if (CoreSettings.getInstance().isDebugEnabled())
            {
                builder.setItems(DialpadButton.this.getContext().getResources().getStringArray(R.array.popup_send_log),
                        new LogDialogClickListener(this));
            }
            else
            {
                builder.setItems(DialpadButton.this.getContext().getResources().getStringArray(R.array.popup_enable_log),
                        new EnableLogDialogClickListener(this));
            }

            builder.show();
            addressWidget.getEditableText().clear();
        }

        @Override
        public void onClick(View view)
        {
            // Stopping the tone and clearing dtmfActive here makes a click end any local tone,
            // whatever the touch listener saw.
            if (DialpadButton.this.dtmfEnabled)
            {
                if (!isServiceReady()) {
                    return;
                }

                Core core = CoreManager.getCore();
                core.stopDtmf();
                dtmfActive = false;

                if (core.inCall()) {
                    // Sends to the current call, or to the first call in the list when the core
                    // reports no current call.
                    final Call call = (core.getCurrentCall() == null ? core.getCalls()[0] : core.getCurrentCall());
                    call.sendDtmf(digit);
                }
            }

            if (addressWidget != null) {
                int start = addressWidget.getSelectionStart();
                // -1 means the field has no cursor, so the digit is appended: with text 123 it
                // goes in at index 3.
                if (start == -1) {
                    start = addressWidget.length();
                }
                if (start >= 0) {
                    addressWidget.getEditableText().insert(start, String.valueOf(digit));
                }

               // Typing the configured debug address opens the log popup
               if (CoreSettings.getInstance().getDebugPopupAddress() != null)
               {
                   // The whole text is compared after the insert, so the popup opens on the
                   // keystroke that completes the configured address.
                   if (addressWidget.getText().toString().equals(CoreSettings.getInstance().getDebugPopupAddress())) {
                       showLogPopup();

                   }
               }

                // The dialer gets the text as it stands now, which is empty if the log popup just
                // cleared it.
                DialerFragment.onAddressChanged(addressWidget.getText().toString());
            }
        }

        /**
         * When the service is not ready it still returns true, so the press is consumed and
         * neither a plus nor a 0 is inserted.
         */
        @Override
        public boolean onLongClick(View view)
        {
            view.getId();
            Core core = CoreManager.getCore();
            if (DialpadButton.this.dtmfEnabled) {
                if (!isServiceReady()) {
                    return true;
                }
                // Stops the tone that touch-down started for the 0 key, since the long press puts
                // a plus in place of that digit.
                core.stopDtmf();
            }

            if (addressWidget != null)
            {
                // Same cursor rule as onClick: with text 44 and no cursor the plus is appended,
                // giving 44+.
                int start = addressWidget.getSelectionStart();
                if (start == -1) {
                    start = addressWidget.getEditableText().length();
                }
                if (start >= 0) {
                    addressWidget.getEditableText().insert(start, "+");
                }
                return true;
            }

            return true;
        }

        /**
         * Tones play only in normal ringer mode, so silent and vibrate modes give no local tone.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            AudioManager audioManager = (AudioManager) DialpadButton.this.getContext().getSystemService(Context.AUDIO_SERVICE);

            if (DialpadButton.this.dtmfEnabled && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            {
                // Returning true consumes the event, so no click or long click follows when the
                // service is not ready.
                if (!isServiceReady()) {
                    return true;
                }

                if (CallActivity.isInstantiated()) {
                    CallActivity.getInstance().onDialpadTouched();
                }

                Core core = CoreManager.getCore();
                // dtmfActive keeps repeated ACTION_DOWN events from restarting the tone until an
                // up, a cancel or a click stops it.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !dtmfActive)
                {
                    CoreManager.getInstance().playDtmf(DialpadButton.this.getContext().getContentResolver(), digit);
                    dtmfActive = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    core.stopDtmf();
                    dtmfActive = false;
                }
            }

            // False lets the view run its own click and long-click handling after the tone logic.
            return false;
        }
    }

    public DialpadButton(Context context) {
        super(context);
    }

    public DialpadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }
}
