/*
 * Compound search input: the constructor inflates an icon, an EditText and a clear button, and
 * wires them to a SearchBarListener that is set later. Typing is debounced by 500 ms through a
 * Handler before onSearchStart receives the trimmed text. Emptying the field reports
 * onClearButtonClick only when clearSearchContent raised the searchContentCleared flag. Losing
 * focus stores non-empty text in the search history, and the keyboard search action or a tap on
 * the bar reports onSoftSearchKeyClick.
 */
package cn.rongcloud.rce.ui.search;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;

public class SearchBarView extends RelativeLayout {
    private EditText editSearch;
    private View clearBtn;
    private Handler handler;
    private SearchBarListener listener;
    /**
     * Set by clearSearchContent and reset by afterTextChanged, so only a clear through the button
     * or that method, not manual deletion, reaches onClearButtonClick.
     */
    private boolean searchContentCleared;
    private ImageView searchIV;

    public SearchBarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.rce_view_search_bar, this);
        searchIV = (ImageView) findViewById(R.id.iv_icon);
        editSearch = (EditText) findViewById(R.id.et_search);
        handler = new Handler();

        editSearch.addTextChangedListener(new TextWatcher() {

            // Pending debounced search, kept so that a newer edit can cancel it.
            private Runnable searchRunnable = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    searchIV.setImageDrawable(
                            getResources().getDrawable(R.drawable.rce_ic_search));
                    // clearBtn is looked up later in the constructor; this relies on text changes
                    // arriving only after construction.
                    clearBtn.setVisibility(VISIBLE);
                } else {
                    searchIV.setImageDrawable(
                            getResources().getDrawable(R.drawable.rce_ic_search));
                    clearBtn.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener nothing is scheduled, so text typed before
                // setSearchBarListener never triggers a search.
                if (listener == null) {
                    return;
                }
                if (searchRunnable != null) {
                    // Cancelling first means only the last edit in a burst fires: typing "a",
                    // "ab", "abc" less than 500 ms apart yields one onSearchStart("abc").
                    handler.removeCallbacks(searchRunnable);
                }
                final String keywords = editSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(keywords)) {
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onSearchStart(keywords);
                        }
                    };
                    handler.postDelayed(searchRunnable, 500);
                } else {
                    // Whitespace-only text trims to empty and lands here too; the pending search
                    // was already cancelled above, so emptying the field also drops a queued
                    // search.
                    if (searchContentCleared) {
                        listener.onClearButtonClick();
                        searchContentCleared = false;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        editSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String key = SearchBarView.this.editSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        CacheTask.getInstance().saveToSearchHistoryDb(key);
                    }
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                        listener.onSoftSearchKeyClick();
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        clearBtn = findViewById(R.id.iv_clear);
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchContent();
                searchIV.setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_search));
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the bar itself forces the soft keyboard up only when a listener is
                // attached.
                if (listener == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);
                listener.onSoftSearchKeyClick();
            }
        });

    }

    boolean isSearchTextEmpty() {
        // Untrimmed comparison: whitespace-only text counts as non-empty here, unlike the trimmed
        // checks elsewhere.
        return editSearch.getText().toString().equals("");
    }

    public void setSearchBarListener(SearchBarListener listener) {
        this.listener = listener;
    }

    public void clearSearchContent() {
        searchContentCleared = true; // handled in afterTextChanged
        // The flag must already be set here because setText runs the watcher's afterTextChanged
        // synchronously.
        editSearch.setText("");
    }

    public void setSearchHint(String hint) {
        this.editSearch.setHint(hint);
    }

    void setSearchText(String name) {
        // Empty input only hides the clear button and leaves any existing text in place.
        if (TextUtils.isEmpty(name)) {
            clearBtn.setVisibility(View.GONE);
        } else {
            // setText goes through the watcher, so with a listener attached this also schedules a
            // search 500 ms later; the cursor is then moved to the end.
            editSearch.setText(name);
            editSearch.setSelection(name.length());
            searchIV.setImageDrawable(
                    getResources().getDrawable(R.drawable.rce_ic_search_focused));
            clearBtn.setVisibility(View.VISIBLE);
        }
    }

    public EditText getEditText() {
        return editSearch;
    }
}
