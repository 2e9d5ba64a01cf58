package com.fennenor.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.api.services.StatisticsService;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.DialogManager;
import com.fennenor.app.util.NetworkUtil;
import com.fennenor.app.util.SecurityUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base for the app's fragments. It sets up shared helpers in onCreate and tells a host
 * implementing ModuleInteractionListener when the fragment becomes visible.
 */
public abstract class BaseFragment extends Fragment
{

	protected SeiMaisApi mApi;
	protected SecurityUtil mSecurityUtil;

	/**
	 * Gerenciador de preferências da aplicação
	 */
	protected AppPreferences mPreferences;
	protected ColorUtil mColorUtil;

	/**
	 * Gerenciador da utilização de rede
	 */
	protected NetworkUtil mNetworkUtil;

	/**
	 * Gerenciador de diálogos
	 */
	protected DialogManager mDialogManager;

	private ModuleInteractionListener mListener;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A host that is not a BaseActivity, or does not implement the listener, throws
		// ClassCastException here. The exception is swallowed, mListener stays null and onResume
		// skips the callback.
		try
		{
			mListener = (ModuleInteractionListener) getBaseActivity();
		}
		catch (ClassCastException ignored)
		{
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no activity attached, every helper field below stays null.
		if (getActivity() == null)
		{
			return;
		}

		mApi = SeiMaisApplication.getInstance().getApi();
		mSecurityUtil = new SecurityUtil(getActivity());
		mPreferences = SeiMaisApplication.getInstance().getAppPreferences();
		mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
		mNetworkUtil = new NetworkUtil(getActivity());
		mDialogManager = new DialogManager(getActivity());
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (mListener != null)
		{
			mListener.onModuleVisible(this);
		}
	}

	/**
	 * Verifica se está em estado de carregamento da activity
	 *
	 * @return true, se em carregamento
	 */
	protected synchronized boolean isLoading()
	{
		// A detached fragment reports "not loading", and setLoading does nothing then.
		if (getActivity() == null)
		{
			return false;
		}

		return getBaseActivity().isLoading();
	}

	/**
	 * Altera o estado de carregamento da activity
	 *
	 * @param isLoading estado desejado (loading = true, not loading = false)
	 */
	protected synchronized void setLoading(boolean isLoading)
	{
		// Chamando setLoading(boolean, boolean) com blocking = false
		setLoading(isLoading, false);
	}

	/**
	 * Altera o estado de carregamento da activity
	 *
	 * @param isLoading estado desejado (loading = true, not loading = false)
	 * @param blocking  se true, o formulário será bloqueado
	 */
	protected synchronized void setLoading(boolean isLoading, boolean blocking)
	{
		if (getActivity() == null)
		{
			return;
		}

		getBaseActivity().setLoading(isLoading, blocking);
	}

	/**
	 * Returns null when detached and throws ClassCastException if the host is not a BaseActivity.
	 */
	protected BaseActivity getBaseActivity()
	{
		return (BaseActivity) getActivity();
	}

	public boolean isRootView()
	{
		return true;
	}

	/**
	 * Método para definir o nome da tela mural no Analytics.
	 *
	 * @param title String com o nome do Fragment sendo exibido para ser concatenado com a descrição da tela mural.
	 */
	public void setActionBarTitle(String title)
	{
		// Only HeaderActivity hosts report a screen, and a null title sends nothing.
		if (getActivity() instanceof HeaderActivity)
		{

			if (title == null)
			{
				return;
			}

			StatisticsService statisticsService = SeiMaisApplication.getInstance().getRetrofit().create(StatisticsService.class);
			String wallDescription = ((HeaderActivity) getActivity()).getAnalyticsScreenName();
			// For example "Wall" and "Ranking" become "Wall/Ranking".
			String screenName = wallDescription + "/" + title;
			// Fire and forget: both success and failure are ignored.
			statisticsService.trackScreen(screenName, "android").enqueue(new Callback<Void>()
			{
				@Override
				public void onResponse(Call<Void> call, Response<Void> response)
				{
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t)
				{
				}
			});
		}
	}

	/**
	 * Requires an attached BaseActivity host.
	 */
	public void startNetworkedActivity(Intent intent)
	{
		getBaseActivity().startNetworkedActivity(intent);
	}

	public void logout()
	{
		getBaseActivity().logout();
	}
}
