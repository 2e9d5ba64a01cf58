/*
 * Shows the search results as a clickable grid and reports the chosen container back. It takes the
 * view model scoped to the hosting activity, so it sees the same response and container state as
 * the search form. A tap stores the chosen item through setContainer, and the close button pops
 * this fragment off the back stack.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.components.containerSelect.adapter.ContainersAdapter;
import com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel;

public class ContainersListFragment extends Fragment {
    @BindView(R.id.list) GridView list;

    private ContainersAdapter adapter;
    private SelectContainerViewModel viewModel;

    //region Lifecycle Methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Activity scope is what lets this fragment share data with SelectContainerFragment; a
        // model scoped to this fragment would start empty.
        viewModel = ViewModelProviders.of(getActivity()).get(SelectContainerViewModel.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_select_container_list, container, false);
        ButterKnife.bind(this, view);

        adapter = new ContainersAdapter(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((adapterView, itemView, position, id) -> viewModel.setContainer(adapter.getItem(position)));

        // Observed with the view lifecycle, so the observer is dropped when the view is destroyed;
        // an empty result list leaves the current grid untouched.
        viewModel.getResponse().observe(getViewLifecycleOwner(), response -> {
            if(response.getResults().size() == 0)
                return;

            adapter.setContainers(response.getResults());
            adapter.notifyDataSetChanged();
        });

        return view;
    }

    @OnClick(R.id.close_button)
    public void close(){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    //endregion
}
