package app.shared.base;

import com.onecloud.onecloudmobile.R;

/**
 * Styled attribute sets of the app's custom views, read by index.
 */
public class Styleables {
    /**
     * res/values/attrs_dialpad.xml: [0] dialpadAdditionalLabel, [1] dialpadButtonTemplate,
     * [2] dialpadIcon, [3] dialpadIconScale, [4] dialpadImage, [5] dialpadLabel, [6] dialpadLabelSmall.
     */
    public static final int[] DialpadButton = R.styleable.DialpadButton;
}
