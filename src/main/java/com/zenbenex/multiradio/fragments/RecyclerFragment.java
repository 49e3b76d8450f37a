/*
 * Base fragment that inflates a layout holding a RecyclerView and finds it once the view exists.
 * It then installs the layout manager returned by createLayoutManager, which is a vertical linear
 * one unless a subclass overrides the method.
 */
package com.zenbenex.multiradio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.multiradio.R;

public class RecyclerFragment extends Fragment {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * Called from onViewCreated after recyclerView has been found but before it has a layout
     * manager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
    }
}
