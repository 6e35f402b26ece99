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
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // On every change the clear button becomes VISIBLE for one or more characters and
        // GONE when the text is empty.
        boolean hasText = charSequence.length() > 0;
        // The clear button is looked up by its library id name, as the field holding it is not public.
        int clearButtonId = this.searchView.getResources().getIdentifier("open_search_view_clear_button", "id", this.searchView.getContext().getPackageName());
        this.searchView.findViewById(clearButtonId).setVisibility(hasText ? View.VISIBLE : View.GONE);
    }
}
