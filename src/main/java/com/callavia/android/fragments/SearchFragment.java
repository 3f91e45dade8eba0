/*
 * Runs a content search and lists the results, with radio buttons that narrow them to all,
 * articles or videos. A query comes from the arguments, typed input or speech recognition. Typed
 * input reaches onQueryTextSubmit directly, and the other two reach it through SearchView.setQuery
 * with submit; onQueryTextSubmit then calls performSearch. performSearch sends analytics, asks the
 * server, maps the JSON into Search with Gson, keeps the items in searchItems and builds a fresh
 * SearchAdapter on success. Tapping a result logs it and opens the article detail screen.
 */
package com.callavia.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.adapters.SearchAdapter;
import com.callavia.android.models.Search;
import com.callavia.android.models.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener, SearchAdapter.SearchClickListener {

    /**
     * Request code passed to the speech recognizer and matched in onActivityResult to pick out its
     * result.
     */
    private final int REQUEST_CODE = 120;
    /**
     * Argument key for a query that is run as soon as the view is created.
     */
    private static final String QUERY = "query";

    SearchAdapter adapter;
    /**
     * Items from the last successful search; setupAdapter hands this same list to the adapter as
     * both its full list and its filtered list.
     */
    List<SearchItem> searchItems;

    RecyclerView recyclerView;
    SearchView searchView;
    AppBarLayout appBarLayout;
    RadioGroup rgSearch;
    AppCompatRadioButton rbSearchAll;
    AppCompatRadioButton rbSearchArticle;
    AppCompatRadioButton rbSearchVideos;
    AppCompatImageButton ibSpeak;
    private EditText edSearch;
    private ImageView ivSearch;
    private ImageView ivSearchClose;
    private View clMain;

    public SearchFragment() {
    }

    /**
     * Puts the query in the arguments, so onViewCreated submits it at once instead of focusing an
     * empty field.
     */
    public static SearchFragment newInstance(String query) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(QUERY, query);
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.recyclerView);
        searchView = view.findViewById(R.id.searchView);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        rgSearch = view.findViewById(R.id.rg_search);
        rbSearchAll = view.findViewById(R.id.rb_search_all);
        rbSearchArticle = view.findViewById(R.id.rb_search_article);
        rbSearchVideos = view.findViewById(R.id.rb_search_videos);
        ibSpeak = view.findViewById(R.id.ib_speak);

        clMain = view.findViewById(R.id.clMain);
        clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());

        // Checked before the listener below is attached, so this first check filters nothing.
        rbSearchAll.setChecked(true);
        searchView.setOnQueryTextListener(this);
        // setupConfiguration reads ibSpeak and the radio buttons, so it must run after they are
        // looked up above.
        setupConfiguration();

        // Each button filters the current adapter by its label string; for example, the video
        // button passes the text of R.string.video. Before the first result arrives there is no
        // adapter, and a tap does nothing.
        rgSearch.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_search_all:
                    if(adapter != null)
                        adapter.getFilter().filter(getContext().getString(R.string.all));
                    break;
                case R.id.rb_search_article:
                    if(adapter != null)
                        adapter.getFilter().filter(getContext().getString(R.string.article));
                    break;
                case R.id.rb_search_videos:
                    if(adapter != null)
                        adapter.getFilter().filter(getContext().getString(R.string.video));
                    break;
            }
        });

        ibSpeak.setOnClickListener((view1) -> startVoiceRecognitionActivity());

        if (getArguments() != null && getArguments().containsKey(QUERY)) {
            // Submitting here goes through onQueryTextSubmit, which runs the search.
            searchView.setQuery(getArguments().getString(QUERY), true);
        } else {
            searchView.requestFocusFromTouch();
            // The keyboard is shown 500 ms after focus is requested rather than right away.
            searchView.postDelayed(() -> {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchView, 0);
            }, 500);
        }

        AnalyticsCollector.sendSegmentScreenEvent("Search");
    }

    /**
     * Logs the search, then queries the server. Results replace the list only on success; a failed
     * request changes nothing on screen.
     */
    public void performSearch(String searchString) {
        AnalyticsCollector.sendSegmentEvent("Products Searched", Builders.buildJsonObject(builder ->
                builder.put("query", searchString)));

        APIService.search(searchString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new GsonBuilder().create();
                // Gson maps the response by serializing the JSONObject back to a string.
                Search search = gson.fromJson(String.valueOf(response), Search.class);

                searchItems = search.items;
                StringBuilder resultList = new StringBuilder();
                AnalyticsCollector.sendSegmentEvent("Product List Viewed", Builders.buildJsonObject(builder -> {
                    JSONArray products = new JSONArray();
                    try {
                        // Each result becomes one product entry with a zero-based position, a
                        // fixed price of 0.01, zero quantity and the preview URL as both link and
                        // image, and its id is appended to resultList. A JSONException stops the
                        // loop and keeps only the entries gathered so far.
                        for (int i = 0; i < searchItems.size(); i++) {
                            SearchItem item = searchItems.get(i);

                            JSONObject product = new JSONObject();

                            product.put("product_id", item.id);
                            product.put("name", item.title);
                            product.put("url", item.preview_url);
                            product.put("position", i);
                            product.put("image_url", item.preview_url);
                            product.put("quantity", 0);
                            product.put("category", "editorial");
                            product.put("price", 0.01);
                            product.put("brand", "");
                            product.put("currency", "");
                            products.put(product);

                            resultList.append(item.id);
                            resultList.append(",");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    builder.put("list_id", "search_results")
                            .put("category", "Content: Search Results")
                            .put("products", products.toString());
                }));

                // The ids gathered while building the list-viewed event are joined with commas and
                // the trailing comma is cut: ids 12 and 34 give 12,34, and no results give an
                // empty string.
                Map<String, Object> eventValues = new HashMap<>();
                String resultListStr = resultList.toString();
                if(resultListStr.endsWith(",")) {
                    resultListStr = resultListStr.substring(0, resultListStr.length() - 1);
                }
                eventValues.put("af_search_string", searchString);
                eventValues.put("af_content_list", resultListStr);
                // The application context, as the fragment may have been left before the answer came.
                AnalyticsCollector.sendAppsFlyerEvent(AppController.getInstance(), "af_search", eventValues);

                setupAdapter();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Builds a new adapter for each search rather than updating the old one. It gives the adapter
     * searchItems as both the full list and the filtered list, and registers this fragment for
     * taps.
     */
    public void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchAdapter(getActivity());
        adapter.searchItems = searchItems;
        adapter.resultSearchItems = searchItems;
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Resetting to all means the new results start unfiltered; if an adapter already exists,
        // this check also runs the radio listener on the old one.
        rbSearchAll.setChecked(true);
        Utility.hideKeyboard(requireActivity());
        performSearch(query);

        // Returning false lets SearchView carry out its default submit action as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit does.
        return false;
    }

    @Override
    public void searchItemClicked(SearchItem element, int position) {
        // Sends the same product fields as the list event, with the tapped row's position.
        AnalyticsCollector.sendSegmentEvent("Product Clicked", Builders.buildJsonObject(builder ->
                builder.put("product_id", element.id)
                        .put("name", element.title)
                        .put("url", element.preview_url)
                        .put("position", position)
                        .put("image_url", element.preview_url)
                        .put("quantity", 0)
                        .put("category", "editorial")
                        .put("price", 0.01)
                        .put("brand", "")
                        .put("currency", "")));

        // Opens the article by id, with search as the source and the row's position.
        startActivity(ArticleDetailActivity.createOpenArticleIntent(requireActivity(), element.id, "search", position, null));
    }

    /**
     * Starts the system speech recognizer. On devices without one, the launch throws
     * ActivityNotFoundException and a toast says speech is not supported.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                // The first recognized phrase is submitted as the query, which runs the search
                // through onQueryTextSubmit.
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                searchView.setQuery(matches.get(0), true);

            } else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
                // Network, no-match and server errors each show their own toast; any other result
                // code, such as a cancel, shows nothing.
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
                Toast.makeText(getContext(), getString(R.string.no_match), Toast.LENGTH_SHORT).show();
            } else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
                Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Colors the search bar from Configuration. The app bar takes the nav bar color, and the query
     * text, icons and radio labels are black when a dark status bar is configured and white
     * otherwise. The inner text field and icons are found through the appcompat SearchView's own
     * view ids.
     */
    public void setupConfiguration() {
        appBarLayout.setBackgroundColor(Configuration.getNavBarColor());

        edSearch = searchView.findViewById(R.id.search_src_text);
        ivSearch = searchView.findViewById(R.id.search_mag_icon);
        ivSearchClose = searchView.findViewById(R.id.search_close_btn);

        edSearch.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
        edSearch.setTextColor(ContextCompat.getColor(requireContext(), Configuration.showDarkStatusBar() ? R.color.black : R.color.white));
        ivSearch.setColorFilter(ContextCompat.getColor(requireContext(), Configuration.showDarkStatusBar() ? R.color.black : R.color.white), PorterDuff.Mode.MULTIPLY);
        ivSearchClose.setColorFilter(ContextCompat.getColor(requireContext(), Configuration.showDarkStatusBar() ? R.color.black : R.color.white), PorterDuff.Mode.MULTIPLY);
        ibSpeak.setColorFilter(ContextCompat.getColor(requireContext(), Configuration.showDarkStatusBar() ? R.color.black : R.color.white), PorterDuff.Mode.MULTIPLY);

        rbSearchAll.setTextColor(ContextCompat.getColor(requireContext(), Configuration.showDarkStatusBar() ? R.color.black : R.color.white));
        rbSearchArticle.setTextColor(ContextCompat.getColor(requireContext(), Configuration.showDarkStatusBar() ? R.color.black : R.color.white));
        rbSearchVideos.setTextColor(ContextCompat.getColor(requireContext(), Configuration.showDarkStatusBar() ? R.color.black : R.color.white));
    }

    @Override
    public void onPause() {
        // Hides the keyboard each time the screen pauses, so it is not left open over whatever
        // comes next.
        Utility.hideKeyboard(requireActivity());
        super.onPause();
    }
}
