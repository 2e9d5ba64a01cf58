/*
 * Runs the settings screen: sound switches, a language picker, a battle push-notification switch,
 * version labels and a logout row, most of them read from and written to the mPreferences store.
 * The layout is bound in onCreateView, and each onResume refills the controls through
 * fillCurrentSettings, which copies stored values into the switches, attaches change listeners and
 * then builds the language picker through showLanguageSelector. Row taps reach the switches either
 * through the annotated click methods or, for Italian and French, through listeners set inside
 * showLanguageSelector. The host activity must implement OnFragmentInteractionListener, which
 * onAttach checks, because logout is handed to it.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fennenor.app.BuildConfig;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.Locale;
import com.fennenor.app.rest.CachedCallback;
import com.fennenor.app.rest.dto.BattlePushPreferenceResponseDTO;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerAutofitTextView;
import com.fennenor.app.ui.widgets.SwitchButton;
import com.fennenor.app.util.Constants;
import com.fennenor.app.util.MusicManager;
import com.fennenor.app.util.PopupMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class SettingsFragment extends BaseFragment {
    @BindView(R.id.cb_background_music) SwitchButton cbBackgroundMusic;
    @BindView(R.id.cb_sound_effects) SwitchButton cbSoundEffects;
    @BindView(R.id.cb_portuguese) SwitchButton cbPortuguese;
    @BindView(R.id.cb_english) SwitchButton cbEnglish;
    @BindView(R.id.cb_italian) SwitchButton cbItalian;
    @BindView(R.id.cb_french) SwitchButton cbFrench;
    @BindView(R.id.cb_spanish) SwitchButton cbSpanish;
    @BindView(R.id.cb_german) SwitchButton cbGerman;
    @BindView(R.id.ll_logout) LinearLayout llLogout;
    @BindView(R.id.cb_battles) SwitchButton cbBattles;
    @BindView(R.id.ll_battle) LinearLayout llBattle;
    @BindView(R.id.tv_battle_info) TextView tvBattleInfo;
    @BindView(R.id.language_select) LinearLayout languageSelectLayout;
    @BindView(R.id.ll_portuguese) LinearLayout ptLayout;
    @BindView(R.id.ll_spanish) LinearLayout esLayout;
    @BindView(R.id.ll_french) LinearLayout frLayout;
    @BindView(R.id.ll_italian) LinearLayout itLayout;
    @BindView(R.id.ll_german) LinearLayout deLayout;
    @BindView(R.id.ll_english) LinearLayout enLayout;

    @BindView(R.id.appVersion) TextView appVersion;
    @BindView(R.id.assetsVersion) ContainerAutofitTextView assetsVersion;

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so logout taps are delegated only
     * while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; the two must
     * stay paired, since unbinding the same binding twice throws.
     */
    private Unbinder unbinder;
    /**
     * Any activity hosting this fragment must implement this; onAttach rejects any other host.
     */
    public interface OnFragmentInteractionListener {
        void onLogoutClick();
    }

    public SettingsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Music and effects rows call toggle rather than performClick, so the change is handled by the
     * checked-change listeners set in fillCurrentSettings.
     */
    @OnClick(R.id.ll_background_music)
    public void onBackgroundMusicClick() {
        cbBackgroundMusic.toggle();
    }

    @OnClick(R.id.ll_sound_effects)
    public void onSoundEffectsClick() {
        cbSoundEffects.toggle();
    }

    /**
     * Language rows use performClick so the shared click listener from showLanguageSelector runs
     * and can ask before switching; the Italian and French rows are wired inside that method
     * instead.
     */
    @OnClick(R.id.ll_portuguese)
    public void onPortuguseClick() {
        cbPortuguese.performClick();
    }

    @OnClick(R.id.ll_english)
    public void onEnglishClick() {
        cbEnglish.performClick();
    }

    @OnClick(R.id.ll_spanish)
    public void onSpanishClick() {
        cbSpanish.performClick();
    }

    @OnClick(R.id.ll_german)
    public void onGermanClick() {
        cbGerman.performClick();
    }

    @OnClick(R.id.ll_logout)
    public void onLogoutClick() {
        mListener.onLogoutClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Battle rows are hidden here when Learn is off and again in fillCurrentSettings when
        // Battles is off; nothing makes them visible again, so they stay shown only when both
        // features are present.
        if(!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Learn)){
            llBattle.setVisibility(View.GONE);
            tvBattleInfo.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Failing at attach time, with a message naming the activity, surfaces a wrong host at
        // once rather than on the first logout tap.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling on every resume picks up preference changes made while the fragment was hidden
        // and rebuilds the language picker.
        fillCurrentSettings();
    }

    /**
     * Builds the language picker from the enabled locales: each of the six known codes reveals its
     * row, wires its switch to one shared click listener and maps that switch to its code. With
     * fewer than two enabled locales there is nothing to choose, so the picker is left as it is.
     */
    private void showLanguageSelector() {
        ArrayList<Locale> languages = mPreferences.getEnabledLocales();
        if(languages.size() < 2){
            return;
        }
        // Only switches of enabled locales enter this map, so the click listener updates only
        // those; a fresh map is built on each call.
        HashMap<SwitchButton, String> map = new HashMap<>();
        languageSelectLayout.setVisibility(View.VISIBLE);
        String currentLocale = mPreferences.getCulture();

        // Checks only the switch whose code equals the stored culture, e.g. a culture equal to
        // LOCALE_FR checks cbFrench and clears the other five; it is run again to undo a cancelled
        // choice.
        Runnable resetEverything = new Runnable() {
            @Override
            public void run() {
                cbEnglish.setChecked(currentLocale.equals(Constants.LOCALE_EN));
                cbFrench.setChecked(currentLocale.equals(Constants.LOCALE_FR));
                cbGerman.setChecked(currentLocale.equals(Constants.LOCALE_DE));
                cbItalian.setChecked(currentLocale.equals(Constants.LOCALE_IT));
                cbPortuguese.setChecked(currentLocale.equals(Constants.LOCALE_PT));
                cbSpanish.setChecked(currentLocale.equals(Constants.LOCALE_ES));
            }
        };

        resetEverything.run();

        // Works like a radio group over the mapped switches: the pressed one stays checked and
        // every other one is cleared. Pressing the current language changes nothing more; pressing
        // another asks for confirmation first.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchButton pressedButton = ((SwitchButton) view);
                for (Map.Entry<SwitchButton, String> entry : map.entrySet()) {
                    if (pressedButton.getId() == entry.getKey().getId()) {
                        if (entry.getValue().equals(currentLocale)) {
                            entry.getKey().setChecked(true);
                        } else {
                            // Declining runs resetEverything to return to the stored culture;
                            // confirming stores the new culture and restarts the app so it takes
                            // effect. Example: culture English, the user taps French and cancels,
                            // so English is checked again and French cleared.
                            PopupMessage.showInfoDialog(getContext(),
                                    getString(R.string.change_language_popup_confirmation))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> {
                                        if (!result) {
                                            resetEverything.run();
                                        } else {
                                            entry.getKey().setChecked(true);
                                            mPreferences.setCulture(entry.getValue());
                                            getBaseActivity().restartApp(true);
                                        }
                                    });
                            // Keeps the pressed switch checked while the dialog is open.
                            entry.getKey().setChecked(true);
                        }
                    } else {
                        entry.getKey().setChecked(false);
                    }
                }
            }
        };

        // A code outside the six known locales matches no branch and gets no row.
        for (Locale loc: languages) {
            if (loc.getCode().equals(Constants.LOCALE_PT)) {
                ptLayout.setVisibility(View.VISIBLE);
                cbPortuguese.setOnClickListener(onClickListener);
                map.put(cbPortuguese, Constants.LOCALE_PT);
                continue;
            }
            if (loc.getCode().equals(Constants.LOCALE_EN)) {
                enLayout.setVisibility(View.VISIBLE);
                cbEnglish.setOnClickListener(onClickListener);
                map.put(cbEnglish, Constants.LOCALE_EN);
                continue;
            }
            if (loc.getCode().equals(Constants.LOCALE_IT)) {
                itLayout.setVisibility(View.VISIBLE);
                // The Italian and French rows have no annotated click method, so their row taps
                // are forwarded to the switch here.
                itLayout.setOnClickListener(row -> cbItalian.performClick());
                cbItalian.setOnClickListener(onClickListener);
                map.put(cbItalian, Constants.LOCALE_IT);
                continue;
            }
            if (loc.getCode().equals(Constants.LOCALE_FR)) {
                frLayout.setVisibility(View.VISIBLE);
                frLayout.setOnClickListener(row -> cbFrench.performClick());
                cbFrench.setOnClickListener(onClickListener);
                map.put(cbFrench, Constants.LOCALE_FR);
                continue;
            }
            if (loc.getCode().equals(Constants.LOCALE_ES)) {
                esLayout.setVisibility(View.VISIBLE);
                cbSpanish.setOnClickListener(onClickListener);
                map.put(cbSpanish, Constants.LOCALE_ES);
                continue;
            }
            if (loc.getCode().equals(Constants.LOCALE_DE)) {
                deLayout.setVisibility(View.VISIBLE);
                cbGerman.setOnClickListener(onClickListener);
                map.put(cbGerman, Constants.LOCALE_DE);
            }
        }
    }

    /**
     * Copies stored values into the controls before attaching the new listeners, so the restore
     * reads the settings before these listeners can write anything back.
     */
    private void fillCurrentSettings(){
        appVersion.setText(String.format(getString(R.string.app_version), mPreferences.getContainerName(), BuildConfig.VERSION_NAME));
        // Shows at most the first six characters.
        String version = SeiMaisApplication.getInstance().getAssetsPreferences().getAssetsVersion();
        // For example "abcdef12" is shown as "abcdef", while "abc" stays "abc".
        assetsVersion.setText(version.substring(0, Math.min(6, version.length())));

        if(!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Battles)){
            llBattle.setVisibility(View.GONE);
            tvBattleInfo.setVisibility(View.GONE);
        }

        // The switches show on for not muted, so the stored flag is inverted here and again in the
        // listeners.
        cbBackgroundMusic.setChecked(!mPreferences.isBackgroundMusicMuted());
        cbSoundEffects.setChecked(!mPreferences.isSoundFXMuted());

        cbBackgroundMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mute flag is saved before the music is paused or started, so the stored
                // state matches what plays.
                mPreferences.setBackgroundMusicMuted(!isChecked);

                if(!isChecked) {
                    MusicManager.pause(500);
                }else{
                    MusicManager.play(getActivity(), 1000, R.raw.background_music_geral);
                }
            }
        });

        cbSoundEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferences.setSoundFXMuted(!isChecked);
            }
        });

        // Runs after the sound switches are set, on every resume.
        showLanguageSelector();

        // The initial state comes from the locally stored ReceiveBattleNotifications feature.
        cbBattles.setChecked(mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications));
        cbBattles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Loading stays on until one of the callbacks clears it. The request carries
                // nothing from isChecked; the stored flag is set from receivePushes in the
                // response, whichever way the switch moved.
                setLoading(true);
                mApi.battlePushPreference(new CachedCallback<BattlePushPreferenceResponseDTO>(SettingsFragment.this) {
                    @Override
                    public void onFromCache(BattlePushPreferenceResponseDTO battlePushPreferenceResponseDTO) throws IllegalStateException {
                        // A cached response is handled exactly like a fresh one.
                        onSuccess(battlePushPreferenceResponseDTO);
                    }

                    @Override
                    public void onSuccess(BattlePushPreferenceResponseDTO battlePushPreferenceResponseDTO) throws IllegalStateException {
                        setLoading(false);
                        mPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, battlePushPreferenceResponseDTO.receivePushes());
                    }

                    @Override
                    public void onError(BattlePushPreferenceResponseDTO result) throws IllegalStateException {
                        // Both error paths only clear loading; the stored flag and the switch keep
                        // their current values.
                        setLoading(false);
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) throws IllegalStateException {
                        setLoading(false);
                    }
                });
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so it is not kept after detach.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the next onCreateView inflates and binds new views.
        unbinder.unbind();
    }
}
