/*
 * Connects SettingsFragment to its inflated layout: the constructor looks up each required view by
 * id, casts it into the matching field of the target, and for rows with click methods attaches a
 * listener that calls that method. unbind reverses this, clearing the fields and detaching the
 * listeners, and may run only once per binding. The fragment creates this binding through
 * ButterKnife.bind in onCreateView and releases it in onDestroyView, so fields are usable only
 * between those two calls.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerAutofitTextView;
import com.fennenor.app.ui.widgets.SwitchButton;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value marks the binding as already
   * released.
   */
  private SettingsFragment target;

  /**
   * Each view7f field keeps a row that received a click listener, so unbind can remove that
   * listener later.
   */
  private View view7f0a0118;

  private View view7f0a0119;

  private View view7f0a011d;

  private View view7f0a0114;

  private View view7f0a0112;

  private View view7f0a010f;

  private View view7f0a011c;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails when the id is missing from the layout or the view has another type, with
    // the quoted text naming the field in the message.
    target.cbBackgroundMusic = Utils.findRequiredViewAsType(source, R.id.cb_background_music, "field 'cbBackgroundMusic'", SwitchButton.class);
    target.cbSoundEffects = Utils.findRequiredViewAsType(source, R.id.cb_sound_effects, "field 'cbSoundEffects'", SwitchButton.class);
    target.cbPortuguese = Utils.findRequiredViewAsType(source, R.id.cb_portuguese, "field 'cbPortuguese'", SwitchButton.class);
    target.cbEnglish = Utils.findRequiredViewAsType(source, R.id.cb_english, "field 'cbEnglish'", SwitchButton.class);
    target.cbItalian = Utils.findRequiredViewAsType(source, R.id.cb_italian, "field 'cbItalian'", SwitchButton.class);
    target.cbFrench = Utils.findRequiredViewAsType(source, R.id.cb_french, "field 'cbFrench'", SwitchButton.class);
    target.cbSpanish = Utils.findRequiredViewAsType(source, R.id.cb_spanish, "field 'cbSpanish'", SwitchButton.class);
    target.cbGerman = Utils.findRequiredViewAsType(source, R.id.cb_german, "field 'cbGerman'", SwitchButton.class);
    // The logout row is both a field and a click target, so it is found once, cast for the field
    // and also kept for unbind.
    view = Utils.findRequiredView(source, R.id.ll_logout, "field 'llLogout' and method 'onLogoutClick'");
    target.llLogout = Utils.castView(view, R.id.ll_logout, "field 'llLogout'", LinearLayout.class);
    view7f0a0118 = view;
    // DebouncingOnClickListener drops a click that follows the previous one too closely, so a fast
    // double tap on logout does not call the fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
    target.cbBattles = Utils.findRequiredViewAsType(source, R.id.cb_battles, "field 'cbBattles'", SwitchButton.class);
    target.llBattle = Utils.findRequiredViewAsType(source, R.id.ll_battle, "field 'llBattle'", LinearLayout.class);
    target.tvBattleInfo = Utils.findRequiredViewAsType(source, R.id.tv_battle_info, "field 'tvBattleInfo'", TextView.class);
    target.languageSelectLayout = Utils.findRequiredViewAsType(source, R.id.language_select, "field 'languageSelectLayout'", LinearLayout.class);
    // The Portuguese, Spanish, German and English rows forward taps to the fragment, which clicks
    // the matching switch.
    view = Utils.findRequiredView(source, R.id.ll_portuguese, "field 'ptLayout' and method 'onPortuguseClick'");
    target.ptLayout = Utils.castView(view, R.id.ll_portuguese, "field 'ptLayout'", LinearLayout.class);
    view7f0a0119 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPortuguseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_spanish, "field 'esLayout' and method 'onSpanishClick'");
    target.esLayout = Utils.castView(view, R.id.ll_spanish, "field 'esLayout'", LinearLayout.class);
    view7f0a011d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpanishClick();
      }
    });
    // The French and Italian rows are only stored here; the fragment wires their taps in
    // showLanguageSelector.
    target.frLayout = Utils.findRequiredViewAsType(source, R.id.ll_french, "field 'frLayout'", LinearLayout.class);
    target.itLayout = Utils.findRequiredViewAsType(source, R.id.ll_italian, "field 'itLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_german, "field 'deLayout' and method 'onGermanClick'");
    target.deLayout = Utils.castView(view, R.id.ll_german, "field 'deLayout'", LinearLayout.class);
    view7f0a0114 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGermanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_english, "field 'enLayout' and method 'onEnglishClick'");
    target.enLayout = Utils.castView(view, R.id.ll_english, "field 'enLayout'", LinearLayout.class);
    view7f0a0112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnglishClick();
      }
    });
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'appVersion'", TextView.class);
    target.assetsVersion = Utils.findRequiredViewAsType(source, R.id.assetsVersion, "field 'assetsVersion'", ContainerAutofitTextView.class);
    // The music and effects rows are not fields of the fragment; their views are held only to
    // attach and later remove the click listeners.
    view = Utils.findRequiredView(source, R.id.ll_background_music, "method 'onBackgroundMusicClick'");
    view7f0a010f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundMusicClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sound_effects, "method 'onSoundEffectsClick'");
    view7f0a011c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundEffectsClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws rather than running against fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views after its view is destroyed.
    target.cbBackgroundMusic = null;
    target.cbSoundEffects = null;
    target.cbPortuguese = null;
    target.cbEnglish = null;
    target.cbItalian = null;
    target.cbFrench = null;
    target.cbSpanish = null;
    target.cbGerman = null;
    target.llLogout = null;
    target.cbBattles = null;
    target.llBattle = null;
    target.tvBattleInfo = null;
    target.languageSelectLayout = null;
    target.ptLayout = null;
    target.esLayout = null;
    target.frLayout = null;
    target.itLayout = null;
    target.deLayout = null;
    target.enLayout = null;
    target.appVersion = null;
    target.assetsVersion = null;

    // Removing each row's listener stops those views from keeping a reference to the fragment.
    view7f0a0118.setOnClickListener(null);
    view7f0a0118 = null;
    view7f0a0119.setOnClickListener(null);
    view7f0a0119 = null;
    view7f0a011d.setOnClickListener(null);
    view7f0a011d = null;
    view7f0a0114.setOnClickListener(null);
    view7f0a0114 = null;
    view7f0a0112.setOnClickListener(null);
    view7f0a0112 = null;
    view7f0a010f.setOnClickListener(null);
    view7f0a010f = null;
    view7f0a011c.setOnClickListener(null);
    view7f0a011c = null;
  }
}
