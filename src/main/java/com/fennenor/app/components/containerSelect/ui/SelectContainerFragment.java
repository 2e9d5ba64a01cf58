/*
 * Runs the search form: the user types an address, and submit passes it together with a fixed
 * feature list to the shared view model's searchForContainers. Observers set up in onCreate log
 * the container token and show an error dialog when a search returns no results. onCreateView
 * applies optional client branding settings to the form. The next button, and so the search, stays
 * disabled until the input is longer than three characters, and both that button and the
 * keyboard's Done action end in submit.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel;
import com.fennenor.app.manager.AppColorsManager;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.ui.view.ContainerEditText;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.util.PopupMessage;
import com.squareup.picasso.Picasso;

public class SelectContainerFragment extends Fragment {
    @BindView(R.id.imageView) AppCompatImageView imageView;
    @BindView(R.id.background) ScrollView background;
    @BindView(R.id.nextButton) Button nextButton;
    @BindView(R.id.textView) ContainerTextView textView;
    @BindView(R.id.editText) ContainerEditText emailEditText;
    private SelectContainerViewModel viewModel;

    //region Lifecycle Methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This is the same activity-scoped model that ContainersListFragment uses, so a search
        // here fills that grid.
        viewModel = ViewModelProviders.of(getActivity()).get(SelectContainerViewModel.class);

        // These observers use the activity as their owner, so they live as long as the activity
        // rather than this fragment, and they are added again each time onCreate runs.
        viewModel.getContainerToken().observe(getActivity(), token -> {
            Log.d("Fragment", "getContainerToken:"+token);
        });

        viewModel.getResponse().observe(getActivity(), response -> {
            Log.d("Fragment:Response", ""+response.getResults().size());
            // An empty results list means no account matched; the list fragment ignores this case,
            // so the message is shown only here.
            if(response.getResults().size() == 0){
                PopupMessage.showErrorDialog(getContext(), getString(R.string.select_container_account_not_found));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_select_container, container, false);
        ButterKnife.bind(this, view);

        // Each branding value is optional and applied only when present, so settings left empty
        // keep the layout's defaults.
        viewModel.getClientSettings().observe(this, settings -> {
            if(settings == null)
                return;

            // The spinner colour goes into the app-wide colour manager, so it also affects loading
            // views outside this screen; an unknown colour key is only printed.
            if(!settings.getHolderLoadingColor().isEmpty()){
                try {
                    SeiMaisApplication.getInstance().getAppColorsManager()
                            .update(AppColorsManager.SPINNER_COLOR, AppColor.get(settings.getHolderLoadingColor().get()));
                } catch (AppColorsManager.UnknownColorKeyException e) {
                    e.printStackTrace();
                }
            }

            if(!settings.getHolderWelcomeMessage().isEmpty()){
                textView.updateText(settings.getHolderWelcomeMessage().get());
            }

            if(!settings.getHolderTextColor().isEmpty()){
                // Color.parseColor throws IllegalArgumentException on text it cannot parse.
                textView.setTextColor(Color.parseColor(settings.getHolderTextColor().get()));
            }

            if(!settings.getHolderBackgroundColor().isEmpty()){
                background.setBackgroundColor(Color.parseColor(settings.getHolderBackgroundColor().get()));
            }

            if(!settings.getHolderImageUrl().isEmpty()){
                Picasso.with(getContext())
                        .load(ImageManager.getAbsolutePhotoUrl(settings.getHolderImageUrl().get()))
                        .error(R.drawable.logo)
                        .into(imageView);
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The button is enabled only above three characters: "abc" leaves it off, while
                // "a@bc" turns it on.
                nextButton.setEnabled(charSequence.length() > 3);
                Log.d("NEXT BUTTON", nextButton.isEnabled() ? "Enabled" : "Disabled");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Done on the keyboard submits just as the button does; other actions return false so that
        // their default handling still runs.
        emailEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
                return true;
            }

            return false;
        });

        return view;
    }

    @OnClick(R.id.nextButton)
    public void submit(){
        // This guard also covers the Done key, which reaches submit even while the button is
        // disabled.
        if(!nextButton.isEnabled()) return;

        // getCurrentFocus returns null when no view has focus, and in that case the
        // keyboard-hiding step is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The feature names come from the search_containers_with_features resource array and are
        // passed unchanged along with the typed text.
        viewModel.searchForContainers(emailEditText.getText().toString(), getResources().getStringArray(R.array.search_containers_with_features));
    }

    //endregion
    
}
