/*
 * Binds DownloadFragment's view fields to the views of its inflated layout and routes clicks on
 * the play frame to onPlayClick, then undoes both in unbind. The constructor looks up each id in
 * the source view and writes the result straight into the fragment's package-visible fields.
 * unbind works once: it nulls every field, detaches the click listener and clears the target, so a
 * second call throws.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerTextView;
import com.makeramen.RoundedImageView;

public class DownloadFragment_ViewBinding implements Unbinder
{
	/**
	 * Non-null from construction until unbind; unbind relies on this to detect a repeated call.
	 */
	private DownloadFragment target;

	/**
	 * Kept so that unbind can still remove the listener after mFlPlay has been nulled.
	 */
	private View flPlayView;

	public DownloadFragment_ViewBinding(final DownloadFragment target, View source)
	{
		this.target = target;

		View view;
		// Throws if the id is missing or the view is of another class; the quoted text names the
		// field in that error.
		target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
		target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
		target.mTvPlay = Utils.findRequiredViewAsType(source, R.id.tv_play, "field 'mTvPlay'", ContainerTextView.class);
		// fl_play is looked up once and used both for mFlPlay and for the onPlayClick binding.
		view = Utils.findRequiredView(source, R.id.fl_play, "field 'mFlPlay' and method 'onPlayClick'");
		target.mFlPlay = Utils.castView(view, R.id.fl_play, "field 'mFlPlay'", FrameLayout.class);
		flPlayView = view;
		// The debouncing listener drops clicks that arrive in quick succession, so rapid taps
		// trigger onPlayClick only once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onPlayClick();
			}
		});
		target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
		target.tvBattleGameletTitle = Utils.findRequiredViewAsType(source, R.id.tv_battle_gamelet_title, "field 'tvBattleGameletTitle'", TextView.class);
		target.ivBattleMeBg = Utils.findRequiredViewAsType(source, R.id.iv_battle_me_bg, "field 'ivBattleMeBg'", ImageView.class);
		target.ivBattleMe = Utils.findRequiredViewAsType(source, R.id.iv_battle_me, "field 'ivBattleMe'", RoundedImageView.class);
		target.ivBattleOtherBg = Utils.findRequiredViewAsType(source, R.id.iv_battle_other_bg, "field 'ivBattleOtherBg'", ImageView.class);
		target.ivBattleOther = Utils.findRequiredViewAsType(source, R.id.iv_battle_other, "field 'ivBattleOther'", RoundedImageView.class);
		target.tvBattleStatus = Utils.findRequiredViewAsType(source, R.id.tv_battle_status, "field 'tvBattleStatus'", TextView.class);
		target.llBattle = Utils.findRequiredViewAsType(source, R.id.ll_battle, "field 'llBattle'", LinearLayout.class);
		target.flBattleMe = Utils.findRequiredViewAsType(source, R.id.fl_battle_me, "field 'flBattleMe'", FrameLayout.class);
		target.flBattleOther = Utils.findRequiredViewAsType(source, R.id.fl_battle_other, "field 'flBattleOther'", FrameLayout.class);
		target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		DownloadFragment target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Clearing the target first makes any later call hit the exception above.
		this.target = null;

		target.mProgressBar = null;
		target.mIvPlay = null;
		target.mTvPlay = null;
		target.mFlPlay = null;
		target.mContainer = null;
		target.tvBattleGameletTitle = null;
		target.ivBattleMeBg = null;
		target.ivBattleMe = null;
		target.ivBattleOtherBg = null;
		target.ivBattleOther = null;
		target.tvBattleStatus = null;
		target.llBattle = null;
		target.flBattleMe = null;
		target.flBattleOther = null;
		target.ivLogo = null;

		// Removing the listener stops the view from holding on to the fragment through the click
		// callback.
		flPlayView.setOnClickListener(null);
		flPlayView = null;
	}
}
