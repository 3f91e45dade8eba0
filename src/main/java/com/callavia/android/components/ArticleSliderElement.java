/*
 * Fetches one asset by id through APIService and shows it either as playable media or as an image,
 * with an HTML caption below. The id comes from the fragment arguments. The fetch starts once the
 * view exists, and the result is shown only if the view still exists when it arrives. tvCaption is
 * kept as a field so that updateTextSize, called here and by ArticleSliderComponent, can restyle
 * the caption later.
 */
package com.callavia.android.components;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.services.APIService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** One asset shown as media: a video or audio the reader plays through its controls, or its image, with its caption. */
public class ArticleSliderElement extends Fragment {
    private static final String ASSET_ID = "asset_id";
    private TextView tvCaption;

    public static ArticleSliderElement newInstance(String assetId) {
        ArticleSliderElement element = new ArticleSliderElement();
        Bundle args = new Bundle();
        args.putString(ASSET_ID, assetId);
        element.setArguments(args);
        return element;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider_element, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        tvCaption = view.findViewById(R.id.tvCaption);
        APIService.getArticle(requireArguments().getString(ASSET_ID), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject asset) {
                // The response can arrive after the view is destroyed, in which case getView()
                // returns null and the result is dropped.
                if (getView() != null) {
                    show(getView(), asset);
                }
            }
        });
    }

    private void show(View view, JSONObject asset) {
        String type = asset.optString("type");
        String media = asset.optString("resource_url");
        // Media needs both a video or audio type and a non-empty resource_url. Otherwise the
        // preview image is tried, and if there is neither, only the caption shows. For example,
        // type "audio" with an empty resource_url falls through to the image branch.
        if ((type.equals("video") || type.equals("audio")) && !media.isEmpty()) {
            VideoView vvMedia = view.findViewById(R.id.vvMedia);
            vvMedia.setVisibility(View.VISIBLE);
            vvMedia.setMediaController(new MediaController(requireContext()));
            vvMedia.setVideoURI(Uri.parse(media));
        } else if (asset.optJSONObject("preview_image") != null) {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            ivImage.setVisibility(View.VISIBLE);
            Picasso.get().load(asset.optJSONObject("preview_image").optString("url")).into(ivImage);
        }
        // caption falls back to title when it is absent. HTML tags in it are rendered, with
        // compact mode keeping block spacing tight.
        tvCaption.setText(Html.fromHtml(asset.optString("caption", asset.optString("title")), Html.FROM_HTML_MODE_COMPACT));
        updateTextSize();
    }

    public void updateTextSize() {
        // tvCaption is null until onViewCreated runs, so a call made before then does nothing.
        if (tvCaption != null) {
            tvCaption.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14));
        }
    }
}
