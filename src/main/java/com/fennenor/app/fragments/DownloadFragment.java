/*
 * Shows a download screen with a progress bar and a play button that becomes active once the host
 * activity reports the download as finished; for a battle it also shows both players' avatars and
 * a status line. One of two factories puts either a gamelet or a battle in the arguments, which
 * onCreate reads back. The host must implement OnFragmentInteractionListener: it is asked for the
 * download state on resume and on play clicks, told to hide the action bar or open the gamelet,
 * and it drives the fragment through updateProgress and downloadFinished. ButterKnife fills the
 * view fields in onCreateView and clears them in onDestroyView.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.Battle;
import com.fennenor.app.model.Gamelet;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.Constants;
import com.makeramen.RoundedImageView;

public class DownloadFragment extends BaseFragment
{
	private static final int FAKE_DOWNLOAD_DURATION = 6000;
	private static final int FAKE_DOWNLOAD_STEP = 150;
	private static final int BACKGROUND_CHANGE_DELAY = 500;
	private Unbinder unbinder;
	/**
	 * Any callbacks or messages still pending on this handler are removed in onDestroy.
	 */
	private Handler mChangeBackgroundHandler = new Handler();
	/**
	 * Host activity, set in onAttach and cleared in onDetach; the methods below use it without
	 * null checks, so they must run only while the fragment is attached.
	 */
	private OnFragmentInteractionListener mListener;
	private Gamelet mGamelet;
	/**
	 * A non-null battle switches onResume to the two-avatar battle layout; the factories set only
	 * one of these two fields.
	 */
	private Battle mBattle;
	@BindView(R.id.tv_battle_gamelet_title)
	TextView tvBattleGameletTitle;
	@BindView(R.id.iv_battle_me_bg)
	ImageView ivBattleMeBg;
	@BindView(R.id.iv_battle_me)
	RoundedImageView ivBattleMe;
	@BindView(R.id.iv_battle_other_bg)
	ImageView ivBattleOtherBg;
	@BindView(R.id.iv_battle_other)
	RoundedImageView ivBattleOther;
	@BindView(R.id.tv_battle_status)
	TextView tvBattleStatus;
	@BindView(R.id.ll_battle)
	LinearLayout llBattle;
	@BindView(R.id.fl_battle_me)
	FrameLayout flBattleMe;
	@BindView(R.id.fl_battle_other)
	FrameLayout flBattleOther;
	@BindView(R.id.iv_logo)
	ImageView ivLogo;
	@BindView(R.id.progressBar)
	ProgressBar mProgressBar;
	@BindView(R.id.container)
	LinearLayout mContainer;
	@BindView(R.id.fl_play)
	FrameLayout mFlPlay;
	@BindView(R.id.iv_play)
	ImageView mIvPlay;
	@BindView(R.id.tv_play)
	ContainerTextView mTvPlay;

	/**
	 * The framework re-creates fragments through this constructor, so all state must come from the
	 * arguments that newInstance sets.
	 */
	public DownloadFragment()
	{
		// Required empty public constructor
	}

	public static Fragment newInstance(Gamelet gamelet)
	{
		DownloadFragment fragment = new DownloadFragment();

		Bundle bundle = new Bundle();
		// The gamelet is serialized into the arguments so it survives re-creation; onCreate reads
		// it back under the same key.
		bundle.putSerializable(Constants.ARG_GAMELET, gamelet);

		fragment.setArguments(bundle);
		return fragment;
	}

	public static Fragment newInstance(Battle battle)
	{
		DownloadFragment fragment = new DownloadFragment();

		Bundle bundle = new Bundle();
		// Only the battle is stored, so mGamelet stays null and onResume sets up the battle
		// layout.
		bundle.putSerializable(Constants.ARG_BATTLE, battle);

		fragment.setArguments(bundle);
		return fragment;
	}

	@OnClick(R.id.fl_play)
	public void onPlayClick()
	{
		// Clicks are ignored until the host reports that the download has finished.
		if (!mListener.isDownloadFinished())
		{
			return;
		}
		mListener.openGamelet();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_download, container, false);
		// The Unbinder is kept so that onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This runs on every resume, so the battle views are set up and their entry animations
		// replayed each time the fragment returns.
		if (mBattle != null)
		{
			setupBattleView();
		}
		// Covers a download that finished while the fragment was not resumed: the bar is set to
		// 100 and the play button shown without waiting for downloadFinished.
		if (mListener.isDownloadFinished())
		{
			mProgressBar.setProgress(100);
			setupPlayButton();
		}
	}

	private void setupBattleView()
	{
		// Replaces the logo with the battle layout. The opponent is looked up in the battle by the
		// user's own public token, and the method expects mBattle to be set and the views to be
		// bound.
		mListener.hideActionBar();
		llBattle.setVisibility(View.VISIBLE);
		ivLogo.setVisibility(View.GONE);
		// setBackground exists only from API 16 on; older versions get the same gradient, sized to
		// battle_results_avatar_size, through setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			ivBattleMeBg.setBackground(mColorUtil.getPictureGradientBackground(getResources().getDimension(R.dimen.battle_results_avatar_size)));
			ivBattleOtherBg.setBackground(mColorUtil.getPictureGradientBackground(getResources().getDimension(R.dimen.battle_results_avatar_size)));
		}
		else
		{
			ivBattleMeBg.setBackgroundDrawable(mColorUtil.getPictureGradientBackground(getResources().getDimension(R.dimen.battle_results_avatar_size)));
			ivBattleOtherBg.setBackgroundDrawable(mColorUtil.getPictureGradientBackground(getResources().getDimension(R.dimen.battle_results_avatar_size)));
		}
		// The user's own avatar URL comes from the stored preferences, with icon_profile as the
		// placeholder.
		ImageManager.setUrlDrawable(getContext(), ivBattleMe, mPreferences.getPhotoUrl(), R.drawable.icon_profile);
		// The opponent photo is loaded only when its URL is neither null nor empty.
		if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url() != null && !mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url().isEmpty())
		{
			ImageManager.setUrlDrawable(getContext(), ivBattleOther, ImageManager.getAbsolutePhotoUrl(mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url()), R.drawable.random_opponent_thumb);
		}
		if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url() != null && !mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url().isEmpty())
		{
			ImageManager.setUrlDrawable(getContext(), ivBattleOther, ImageManager.getAbsolutePhotoUrl(mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url()), R.drawable.icon_profile);
		}
		Animation animLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in_slide_left);
		Animation animRight = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in_slide_right);

		tvBattleGameletTitle.setText(mBattle.getGameletInfo().getTitle());
		String battleStatus;
		// A battle that is not new means the friend has already played; a new one is either still
		// searching for an opponent or will notify the friend.
		if (!mBattle.isNewBattle())
		{
			battleStatus = getString(R.string.your_friend_already_played);
		}
		else
		{
			// A null public token on the other user means that no opponent has been assigned yet.
			if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPublicToken() == null)
			{
				battleStatus = getString(R.string.searching_opponent);
				if (mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url() != null && !mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url().isEmpty())
				{
					ImageManager.setUrlDrawable(getContext(), ivBattleOther, ImageManager.getAbsolutePhotoUrl(mBattle.getOtherUser(mPreferences.getPublicToken()).getPhoto_url()), R.drawable.random_opponent_thumb);
				}
			}
			else
			{
				battleStatus = getString(R.string.your_friend_will_be_notified);
			}
		}
		tvBattleStatus.setText(battleStatus);
		//Starting animation
		flBattleOther.startAnimation(animRight);
		flBattleMe.startAnimation(animLeft);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			if (getArguments().containsKey(Constants.ARG_GAMELET))
			{
				mGamelet = (Gamelet) getArguments().getSerializable(Constants.ARG_GAMELET);
			}
			if (getArguments().containsKey(Constants.ARG_BATTLE))
			{
				mBattle = (Battle) getArguments().getSerializable(Constants.ARG_BATTLE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// Unlike BaseFragment, which ignores a host of the wrong type, this fails at once with
			// a message naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropping the reference stops the fragment from calling into an activity it is no longer
		// attached to.
		mListener = null;
	}

	public void downloadFinished()
	{
		// The bar is not set to 100 here, because setupPlayButton hides it anyway.
		setupPlayButton();
	}

	private int realProgress;

	/**
	 * The value goes straight to the bar, on the same scale as the 100 that onResume uses for a
	 * finished download.
	 */
	public void updateProgress(int progress)
	{
		realProgress = progress;
		mProgressBar.setProgress(progress);
	}

	private void setupPlayButton()
	{
		// For a battle that still has no opponent, the status text changes to no_opponent_yet once
		// playing is possible.
		if (mBattle != null && mBattle.getOtherUser(mPreferences.getPublicToken()).getPublicToken() == null)
		{
			tvBattleStatus.setText(R.string.no_opponent_yet);
		}
		mTvPlay.setText(getString(R.string.play));
		mTvPlay.repaintColorsByTag(null);
		mIvPlay.setVisibility(View.VISIBLE);
		mFlPlay.setClickable(true);
		mProgressBar.setVisibility(View.GONE);
		// The gradient has three stops: the highlight colour lightened by 0.2 at both edges and by
		// 0.6 in the middle.
		int initialColor = ColorUtil.lighter(mColorUtil.getHighlightColor(),.2f);
		int[] colors = {initialColor, ColorUtil.lighter(mColorUtil.getHighlightColor(),.6f), initialColor};
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		mIvPlay.setImageDrawable(gradientDrawable);
		// Fades from transparent to opaque over 500 ms and then back again, with no end, so the
		// play image pulses once every second.
		Animation animation = new AlphaAnimation(0, 1);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		mIvPlay.setAnimation(animation);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the handler here keeps queued work from touching the fragment after it is
		// destroyed.
		mChangeBackgroundHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Nulls all the bound views, so no view field may be used after this point.
		unbinder.unbind();
	}

	public interface OnFragmentInteractionListener
	{
		void openGamelet();

		/**
		 * Checked both in onResume and on each play click.
		 */
		boolean isDownloadFinished();

		void hideActionBar();
	}

}
