package app.search.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchTextWatcher implements TextWatcher {

    public final SearchView searchView;

    public SearchTextWatcher(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Visibility is recomputed on every change: k is VISIBLE for one or more characters and
        // GONE when the text is empty.
        boolean hasText = charSequence.length() > 0;
        // The clear button is looked up by its library id name, as the field holding it is not public.
        int clearButtonId = this.searchView.getResources().getIdentifier("open_search_view_clear_button", "id", this.searchView.getContext().getPackageName());
        this.searchView.findViewById(clearButtonId).setVisibility(hasText ? View.VISIBLE : View.GONE);
    }
}
