// Stand-in for androidx.appcompat.widget.SearchView: a search button that opens a query field; text changes and submits go to the OnQueryTextListener.
package androidx.appcompat.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.CollapsibleActionView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout implements CollapsibleActionView {

    private final ImageView searchButton;
    private final EditText queryTextView;
    private final ImageView closeButton;
    private OnQueryTextListener queryListener;
    private SearchableInfo searchable;
    private boolean iconified = true;
    private CharSequence oldQueryText = "";

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout reads attrs here; SearchView attributes such as iconifiedByDefault or
     * queryHint are ignored, unlike appcompat, which applies them.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        searchButton = new ImageView(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setPadding(pad, pad, pad, pad);
        searchButton.setContentDescription("Search");
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClicked();
            }
        });
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        queryTextView = new EditText(context);
        // appcompat's own id for the query field, so callers can find it; looked up by name as the app links it.
        int textId = getResources().getIdentifier("search_src_text", "id", context.getPackageName());
        if (textId != 0) {
            queryTextView.setId(textId);
        }
        queryTextView.setSingleLine(true);
        queryTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        queryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChangedInternal(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSubmitQuery();
                return true;
            }
        });
        addView(queryTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setPadding(pad, pad, pad, pad);
        closeButton.setContentDescription("Clear query");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        updateViewsVisibility();
    }

    /**
     * Only the hint is taken from the SearchableInfo; appcompat also sets the field's input type
     * and IME options from it, which this stub leaves as they are.
     */
    public void setSearchableInfo(SearchableInfo searchable) {
        this.searchable = searchable;
        if (searchable != null && searchable.getHintId() != 0) {
            queryTextView.setHint(getContext().getText(searchable.getHintId()));
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    /** true: closes the field (clears the query first if there is one); false: opens it for typing. */
    public void setIconified(boolean iconify) {
        if (iconify) {
            onCloseClicked();
        } else {
            onSearchClicked();
        }
    }

    public boolean isIconified() {
        return iconified;
    }

    /** As a menu item's action view: expanding opens the field for typing; collapsing clears the query and closes it. */
    @Override
    public void onActionViewExpanded() {
        onSearchClicked();
    }

    @Override
    public void onActionViewCollapsed() {
        setQuery("", false);
        onCloseClicked();
    }

    public void setQuery(CharSequence query, boolean submit) {
        queryTextView.setText(query);
        if (query != null) {
            queryTextView.setSelection(queryTextView.length());
        }
        if (submit && !TextUtils.isEmpty(query)) {
            onSubmitQuery();
        }
    }

    private void onSearchClicked() {
        iconified = false;
        updateViewsVisibility();
        queryTextView.requestFocus();
        setImeVisibility(true);
    }

    private void onCloseClicked() {
        if (TextUtils.isEmpty(queryTextView.getText())) {
            iconified = true;
            queryTextView.clearFocus();
            setImeVisibility(false);
            updateViewsVisibility();
        } else {
            queryTextView.setText("");
            queryTextView.requestFocus();
        }
    }

    private void onTextChangedInternal(CharSequence newText) {
        updateViewsVisibility();
        if (queryListener != null && !TextUtils.equals(newText, oldQueryText)) {
            queryListener.onQueryTextChange(newText.toString());
        }
        oldQueryText = newText.toString();
    }

    private void onSubmitQuery() {
        CharSequence query = queryTextView.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (queryListener == null || !queryListener.onQueryTextSubmit(query.toString())) {
                if (searchable != null) {
                    Intent intent = new Intent(Intent.ACTION_SEARCH);
                    intent.setComponent(searchable.getSearchActivity());
                    intent.putExtra(SearchManager.QUERY, query.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                setImeVisibility(false);
            }
        }
    }

    private void updateViewsVisibility() {
        searchButton.setVisibility(iconified ? VISIBLE : GONE);
        queryTextView.setVisibility(iconified ? GONE : VISIBLE);
        closeButton.setVisibility(iconified ? GONE : VISIBLE);
    }

    private void setImeVisibility(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            imm.showSoftInput(queryTextView, 0);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
