/*
 * Combines a search field, a tappable tip, type filter buttons, a result status bar and a list of
 * saved queries into one custom view. Text changes pass through a TextWatcher to queryData, the
 * SearchListener and the clear button. Submits come from the tip, the Enter key, a type button or
 * a history row; each goes to the listener with the current MediaType and, when a history key is
 * set, is saved through SearchDao on the disk executor. setHistoryKey binds a DAO LiveData to the
 * history adapter with observeForever, which detaching removes and attaching restores.
 */
package com.qcloud.cos.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.search.dao.SearchDao;
import com.qcloud.cos.base.ui.recent.RecentItem;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.FileTypes;
import com.qcloud.cos.base.ui.util.ViewUtils;

import java.util.List;

public class SimpleSearchBox extends ConstraintLayout {

    /**
     * When false, the next afterTextChanged skips the queryData update; the watcher sets it back
     * to true after every change, so one suppression covers exactly one text change.
     */
    private boolean notifyQuery = true;
    private AppCompatEditText searchEditText;
    private TextView tipText;
    private View backButton;
    private View clearTextButton;
    private RecyclerView suggestionList;
    private View statusContainer;
    private TextView resultCountText;
    private TextView actionButton;
    /**
     * Key under which submitted queries are saved and from which history is loaded; while it is
     * empty or null, submits save nothing.
     */
    private String historyKey;
    private MutableLiveData<String> queryData;
    private LiveData<List<RecentItem>> historyLiveData;
    private Observer<List<RecentItem>> historyObserver;
    private boolean tipEnabled;
    private boolean showLoading;
    private View loadingView;
    private HistoryAdapter historyAdapter;
    private SearchDao historyRepository;
    /**
     * Type filter sent with each submit; it stays null until a type button is tapped, and
     * matchesType treats null as matching every name.
     */
    private MediaType currentType = null;

    private SearchListener searchListener;

    /**
     * Returns whether a file name belongs to the given type; a null type matches everything.
     */
    public static boolean matchesType(MediaType type, String leaf) {
        if (type == null) {
            return true;
        } else {
            // The name is lowercased before testing, so the FileTypes checks see lowercase text.
            // They run image, video, audio, document in that order, and the first match decides,
            // so a name accepted by more than one check gets the earlier type.
            leaf = leaf.toLowerCase();
            if (FileTypes.isImageFile(leaf)) {
                return type == MediaType.PHOTO;
            } else if (FileTypes.isVideoFile(leaf)) {
                return type == MediaType.VIDEO;
            } else if (FileTypes.isAudioFile(leaf)) {
                return type == MediaType.AUDIO;
            } else if (FileTypes.isDocumentFile(leaf)) {
                return type == MediaType.DOCUMENT;
            } else {
                // Only names that none of the four checks accepts reach here: a trailing slash
                // makes it match only FOLDER, and anything else matches only OTHER.
                if (leaf.endsWith("/")) {
                    return type == MediaType.FOLDER;
                } else {
                    return type == MediaType.OTHER;
                }
            }
        }
    }

    /**
     * The only constructor takes an AttributeSet, which matches inflation from XML; initView reads
     * the showTip and showLoading attributes from it.
     */
    public SimpleSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void onBackClick(View v) {
        if (searchListener != null) {
            searchListener.onBack();
        }
    }

    private void onClearClick(View v) {
        // Setting empty text goes through the watcher, so queryData receives "", onQueryChanged
        // fires, and the tip and clear button are hidden.
        searchEditText.setText("");
    }

    private void onPhotoClick(View v) {
        setSearchType(MediaType.PHOTO);
    }

    private void onVideoClick(View v) {
        setSearchType(MediaType.VIDEO);
    }

    private void onAudioClick(View v) {
        setSearchType(MediaType.AUDIO);
    }

    private void onDocumentClick(View v) {
        setSearchType(MediaType.DOCUMENT);
    }

    private void onOtherClick(View v) {
        setSearchType(MediaType.OTHER);
    }

    private void onSearchSubmit() {
        String text = searchEditText.getText().toString();
        submitQuery(text);
    }

    /**
     * Sends text with currentType to the listener, turning null into "". History is saved only
     * when a listener is set and both historyKey and text are non-empty. The tip, suggestion list
     * and keyboard are hidden whether or not a listener exists.
     */
    private void submitQuery(String text) {
        if (searchListener != null) {
            searchListener.onSubmit(text != null ? text : "", currentType);
            if (!TextUtils.isEmpty(historyKey) && !TextUtils.isEmpty(text)) {
                saveHistoryAsync(historyKey, text);
            }
        }
        updateTip(false, "");
        setViewVisible(suggestionList, false);
        hideKeyboard();
    }

    private void saveHistoryAsync(String historyKey, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The DAO insert is handed to the application's disk executor instead of running inside
        // the click handler.
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            saveHistory(historyKey, text);
        });
    }

    /**
     * The more flag picks the action label: true shows actionStart and false shows actionStop.
     * onActionClick later reads that label back to choose between onStart and onStop. The call
     * also hides the history list and shows the status bar.
     */
    public void setResultCount(int count, boolean more) {
        resultCountText.setText(CosApplication.getInstance().getResources().getString(
                R.string.resultCount, count));
        if (more) {
            actionButton.setText(CosApplication.getInstance().getResources().getString(
                    R.string.actionStart));
        } else {
            actionButton.setText(CosApplication.getInstance().getResources().getString(
                    R.string.actionStop));
        }
        setResultVisibility(false, true);
    }

    public String getSearchText() {
        // Checks both the field and its Editable for null; getText below checks only the Editable.
        return searchEditText != null && searchEditText.getText() != null ? searchEditText.getText().toString() : "";
    }

    public String getText() {
        return searchEditText.getText() != null ? searchEditText.getText().toString() : "";
    }

    @SuppressLint("ResourceAsColor")
    private void initView(Context context, AttributeSet attrs) {
        // With attachToRoot true the inflated views are added under this ConstraintLayout, so
        // later findViewById calls on view and on this search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_search_box,
                this, true);
        searchEditText = view.findViewById(R.id.searchEdit);
        tipText = view.findViewById(R.id.searchTip);
        backButton = view.findViewById(R.id.back);
        clearTextButton = view.findViewById(R.id.clearText);
        suggestionList = view.findViewById(R.id.historyList);
        statusContainer = view.findViewById(R.id.resultStatus);
        resultCountText = view.findViewById(R.id.resultCount);
        actionButton = view.findViewById(R.id.resultAction);
        loadingView = view.findViewById(R.id.loading);

        queryData = new MutableLiveData<>();

        // Both flags default to false when the XML leaves them out; recycle in finally releases
        // the TypedArray even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.simpleSearchBox, 0, 0);
        try {
            tipEnabled = a.getBoolean(R.styleable.simpleSearchBox_showTip, false);
            showLoading = a.getBoolean(R.styleable.simpleSearchBox_showLoading, false);
        } finally {
            a.recycle();
        }

        TextView folderView = findViewById(R.id.folder);
        TextView photoView = findViewById(R.id.photo);
        TextView videoView = findViewById(R.id.video);
        TextView audioView = findViewById(R.id.audio);
        TextView documentView = findViewById(R.id.document);
        TextView otherView = findViewById(R.id.other);

        // Each type button sets the filter and at once submits the current text through
        // setSearchType.
        folderView.setOnClickListener(v -> onFolderClick(v));

        photoView.setOnClickListener(v -> onPhotoClick(v));

        videoView.setOnClickListener(v -> onVideoClick(v));

        audioView.setOnClickListener(v -> onAudioClick(v));

        documentView.setOnClickListener(v -> onDocumentClick(v));

        otherView.setOnClickListener(v -> onOtherClick(v));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (notifyQuery) {
                    // setValue must run on the main thread, which is where the edit text's watcher
                    // callbacks arrive.
                    queryData.setValue(s.toString());
                }
                notifyQuery = true;
                // onQueryChanged fires on every change, including one whose queryData update was
                // suppressed.
                if (searchListener != null) {
                    searchListener.onQueryChanged(s.toString());
                }
                // The tip appears only when tipEnabled is set and the text is non-empty; its label
                // is searchTipFormat filled with the current text.
                updateTip(tipEnabled && s.length() > 0,
                        context.getString(R.string.searchTipFormat, s));
                setViewVisible(clearTextButton, s == null || s.length() <= 0 ? false : true);
            }
        });
        tipText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the tip submits whatever is in the field.
                onSearchSubmit();
            }
        });
        backButton.setOnClickListener(v -> onBackClick(v));
        clearTextButton.setOnClickListener(v -> onClearClick(v));
        // The DAO is taken from RepositoryProvider's single lazily built component.
        historyRepository = RepositoryProvider.getRepository().getDatabase().searchDao();
        historyAdapter = new HistoryAdapter();
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestionList.setAdapter(historyAdapter);
        historyAdapter.configureRecycledViewPool(suggestionList);
        actionButton.setOnClickListener(v -> onActionClick(v));
        // The view starts with the history list shown and the result status hidden; setResultCount
        // reverses this.
        setResultVisibility(true, false);
        // Sets the clear button for any text already present at inflation, since the watcher only
        // runs on later changes.
        setViewVisible(clearTextButton, searchEditText.getText() == null || searchEditText.getText().length() <= 0
                ? false : true);
        // The loading view follows the showLoading attribute until setSearchType hides it.
        setViewVisible(loadingView, showLoading);
    }

    private void saveHistory(String historyKey, String text) {
        historyRepository.insert(new RecentItem(historyKey, text));
    }

    private LiveData<List<RecentItem>> loadHistory(String historyKey) {
        // Returns the DAO's LiveData for the key with 5 as its count argument; setHistoryKey
        // observes the result.
        return historyRepository.queryRecent(historyKey, 5);
    }

    private void onFolderClick(View v) {
        setSearchType(MediaType.FOLDER);
    }

    private void onActionClick(View v) {
        if (searchListener != null) {
            // The button's label acts as the state: if it equals the actionStop string, onStop is
            // sent, otherwise onStart; nothing is sent without a listener.
            if (actionButton.getText().toString().equals(
                    CosApplication.getInstance().getString(R.string.actionStop))) {
                searchListener.onStop();
            } else {
                searchListener.onStart();
            }
        }
    }

    private void updateTip(boolean visible, String text) {
        if (visible) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(text);
        } else {
            // Hiding also clears the text, so a hidden tip never holds an old query.
            tipText.setText("");
            tipText.setVisibility(View.GONE);
        }
    }

    private void setResultVisibility(boolean historyVisible, boolean resultVisible) {
        setViewVisible(suggestionList, historyVisible);
        setViewVisible(statusContainer, resultVisible);
    }

    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private View createHistoryFooter() {
        // Creates a new footer view on each call, so every history update that has items gets its
        // own footer.
        return LayoutInflater.from(getContext()).inflate(R.layout.search_history_footer, null);
    }


    /**
     * Enables focus and keyboard handling. The posted runnable runs later on the UI thread,
     * focuses the field and forces the soft keyboard open; losing focus hides the keyboard again.
     */
    public void bindFocusAndKeyListeners() {
        post(new Runnable() {
            @Override
            public void run() {
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter submits, so one press submits once; returning false
                // leaves the event to the edit text's own handling as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    onSearchSubmit();
                }
                return false;
            }
        });
    }

    private void setText(String text) {
        // Turns off the queryData update for the one text change that the following setText
        // causes; the watcher turns it back on.
        notifyQuery = false;
        searchEditText.setText(text);
        // Puts the cursor at the end of non-empty text.
        if (!TextUtils.isEmpty(text)) {
            searchEditText.setSelection(text.length());
        }
    }

    /**
     * Changes the filter, rewrites the hint with the type's label, hides the loading view and
     * submits the current text at once, so the new type takes effect in a search immediately.
     */
    private void setSearchType(MediaType type) {
        currentType = type;
        searchEditText.setHint(CosApplication.getInstance().getResources().getString(
                R.string.searchHintFormat, getTypeLabel(type)));
        ViewUtils.setVisible(loadingView, false);
        onSearchSubmit();
    }

    private String getTypeLabel(MediaType type) {
        Resources res = getResources();
        switch (type) {
            case FOLDER:
                return res.getString(R.string.typeFolder);
            case PHOTO:
                return res.getString(R.string.typePhoto);
            case VIDEO:
                return res.getString(R.string.typeVideo);
            case AUDIO:
                return res.getString(R.string.typeAudio);
            case DOCUMENT:
                return res.getString(R.string.typeDocument);
            case OTHER:
                return res.getString(R.string.typeOther);
            default:
                // The default branch returns the OTHER label as well.
                return res.getString(R.string.typeOther);
        }
    }

    public LiveData<String> getQueryData() {
        // Handed out as read-only LiveData; it emits the text on every change except the one that
        // follows the private setText.
        return queryData;
    }

    public void setHint(int resId) {
        searchEditText.setHint(resId);
    }

    /**
     * Each call loads a fresh history source for the key and moves the callback onto it.
     */
    public void setHistoryKey(String historyKey) {
        this.historyKey = historyKey;
        // The old observer is removed first so the previous key's list no longer reaches the
        // adapter.
        if (historyLiveData != null && historyObserver != null) {
            historyLiveData.removeObserver(historyObserver);
        }
        historyLiveData = loadHistory(historyKey);
        historyObserver = new Observer<List<RecentItem>>() {
            @Override
            public void onChanged(List<RecentItem> recentItems) {
                // A null list is ignored and the adapter keeps its current items.
                if (recentItems == null) {
                    return;
                }
                historyAdapter.setItems(recentItems);
                // The item listener is replaced on every update, and bindItem passes it to each
                // holder as the holder binds.
                historyAdapter.setItemListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(RecentItem item) {
                        // Submits first and then sets the text; setText fires the watcher
                        // afterwards, which updates queryData and onQueryChanged and may show the
                        // tip again when tipEnabled, before the list is hidden.
                        submitQuery(item.detail);
                        searchEditText.setText(item.detail);
                        searchEditText.setSelection(item.detail.length());
                        setViewVisible(suggestionList, false);
                        hideKeyboard();
                    }

                    @Override
                    public void onItemDelete(RecentItem item) {
                        // Deletion runs on the disk executor through a fresh DAO lookup.
                        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() ->
                                RepositoryProvider.getRepository().getDatabase().searchDao().delete(item));
                    }
                });
                // The clear-history footer is attached only while the list has items and is
                // removed once it is empty.
                if (!historyAdapter.isEmpty()) {
                    View clearHistory = createHistoryFooter();
                    // Captures the key passed to this setHistoryKey call, so the footer clears
                    // that key even if the field changes later.
                    clearHistory.setOnClickListener(v -> onClearHistoryClick(historyKey, v));
                    historyAdapter.setFooter(clearHistory);
                } else {
                    historyAdapter.removeFooter();
                }
            }

            private void onClearHistoryClick(String historyKey, View v) {
                // An empty key deletes nothing; otherwise deleteByKey runs for the key on the disk
                // executor.
                if (!TextUtils.isEmpty(historyKey)) {
                    CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() ->
                            deleteHistory(historyKey));
                }
            }

            private void deleteHistory(String key) {
                historyRepository.deleteByKey(key);
            }
        };
        // observeForever has no lifecycle owner, so only the removeObserver calls stop delivery.
        historyLiveData.observeForever(historyObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds the observer after a detach, so history updates resume when the view returns to
        // a window.
        if (historyLiveData != null && historyObserver != null) {
            historyLiveData.observeForever(historyObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the observer before the superclass detach, so a view that has left its window
        // stops receiving history updates.
        if (historyLiveData != null && historyObserver != null) {
            historyLiveData.removeObserver(historyObserver);
        }
        super.onDetachedFromWindow();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    public void setOnSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setTextObserve(String text) {
        // Unlike the private setText, this leaves notifyQuery untouched, so the new text reaches
        // queryData.
        searchEditText.setText(text);
    }

    public void setHint(CharSequence hint) {
        searchEditText.setHint(hint);
    }

    /**
     * A null currentType stands for no filter in submits.
     */
    public enum MediaType {
        FOLDER,
        PHOTO,
        VIDEO,
        AUDIO,
        DOCUMENT,
        OTHER
    }


    /**
     * onSubmit receives text that is never null plus the current type, which may be null; onStart
     * and onStop come from the action button, onBack from the back button, and onQueryChanged from
     * every text change.
     */
    public interface SearchListener {
        void onSubmit(String text, MediaType type);

        void onQueryChanged(String text);

        void onBack();

        void onStart();

        void onStop();
    }

    /**
     * Binds RecentItem rows using search_history_item and gives each holder the current item
     * listener on a full bind.
     */
    public static class HistoryAdapter extends HeaderFooterAdapter<RecentItem> {

        private SimpleSearchBox.ItemClickListener listener;

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.search_history_item;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View rootView, int viewType) {
            HistoryViewHolder holder = new HistoryViewHolder(rootView);
            return holder;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, RecentItem data, int position) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            viewHolder.bind(data);
            viewHolder.setListener(listener);
        }

        public void setItemListener(SimpleSearchBox.ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * A payload bind refreshes only the data and keeps the holder's existing listener.
         */
        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, RecentItem data, List<Object> payload,
                                   int position) {
            ((HistoryViewHolder) holder).bind(data);
        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ItemClickListener listener;

        public HistoryViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }

        /**
         * Looks its views up on every bind; the click lambdas capture this item, so a recycled
         * holder reports the item it was last bound to.
         */
        public void bind(RecentItem item) {
            TextView detailText = rootView.findViewById(R.id.historyText);
            View deleteView = rootView.findViewById(R.id.historyDelete);
            detailText.setText(item.detail);
            deleteView.setOnClickListener(v -> onDeleteClick(item, v));
            rootView.setOnClickListener(v -> onRootClick(item, v));
        }

        private void onRootClick(RecentItem item, View v) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        private void onDeleteClick(RecentItem item, View v) {
            if (listener != null) {
                listener.onItemDelete(item);
            }
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * onItemClick comes from a row tap and onItemDelete from the row's delete view.
     */
    public interface ItemClickListener {
        void onItemClick(RecentItem item);

        void onItemDelete(RecentItem item);
    }
}
