/*
 * Shows the host's documents in a three-column grid that can be reordered by a long-press drag,
 * with a button that converts them into one PDF. onViewReady configures the drag manager, wraps
 * the document adapter with it, attaches it to the RecyclerView and fills the adapter from the
 * host's list. The PDF button opens the batch converter dialog, which asks the activity for
 * documents under its own caller key. onDestroyView releases the drag manager, detaches the
 * adapter and releases the wrapper, in that order.
 */
package com.lordavia.photoscanner.component.fragment;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lordavia.analytics.LordaviaAnalyticsService;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.adapter.DraggableDocumentAdapter;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.ad.utils.ScreenUtils;
import com.lordavia.photoscanner.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽修改文档
 */

public class DragDocumentFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DraggableDocumentAdapter documentAdapter;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragManager;

    public static Fragment newInstance() {
        return new DragDocumentFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drag_document;
    }


    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        if(getActionBarCompat() != null) {
            getActionBarCompat().setDisplayHomeAsUpEnabled(true);
            getActionBarCompat().setTitle(R.string.pdf_convert);
            getActionBarCompat().setSubtitle(R.string.drag_to_sort);
        }

        recyclerView = findView(R.id.list);
        // Each cell gets the screen width divided by the column count, for example 1080px / 3 =
        // 360px; the spacing is not subtracted.
        int columns = 3;
        int spacing = ScreenUtils.dp2px(getContext(), 6); //转成px
        int imgWidth = ScreenUtils.getScreenWidth(getActivity()) / columns;
        layoutManager = new GridLayoutManager(getActivity(), columns, GridLayoutManager.VERTICAL, false);

        // initialize DragManager
        dragManager = new RecyclerViewDragDropManager();
        // The shadow resource has to be a nine-patch, or this cast throws.
        dragManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));
        // A drag starts only after the item is held for 300ms, not when the finger moves.
        dragManager.setInitiateOnLongPress(true);
        dragManager.setInitiateOnMove(false);
        dragManager.setLongPressTimeout(300);

        recyclerView.addItemDecoration(new GridSpacingDecoration(columns, spacing, true));
        documentAdapter = new DraggableDocumentAdapter(getActivity(), imgWidth);
        documentAdapter.setOnItemClickListener(new DraggableDocumentAdapter.DocumentClickListener() {
            @Override
            public void onDocumentClick(View view) {
                onItemClick(view);
            }
        });
        // The RecyclerView receives the wrapped adapter, not documentAdapter, so the drag manager
        // can move items; it is attached only after the adapter is set.
        wrappedAdapter = dragManager.createWrappedAdapter(documentAdapter);
        final DraggableItemAnimator animator = new DraggableItemAnimator();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        dragManager.attachRecyclerView(recyclerView);

        //获取传过来的数据
        if (getHostCallback() != null) {
            List<Document> documents = getHostCallback().findDocuments(
                    "MainFragment");

            if (documents != null) {
                // Copies the host's list, so reordering in the grid doesn't change the list the
                // host keeps.
                documentAdapter.setDocuments(new ArrayList<Document>(documents));
                documentAdapter.notifyDataSetChanged();
            }

        }

        findView(R.id.btn_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the grid is empty. The dialog gets its documents from the
                // activity under the "DocumentsDragEditFragment" key, not from this adapter.
                if (getSelectedDocuments().size() != 0) {
                    ConvertPdfDialogFragment.newInstanceForBatch(true,
                            "DocumentsDragEditFragment")
                            .show(getFragmentManager(), "PDFConverterDialog");
                }

            }
        });

        //统计界面
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "\u6587\u6863\u62d6\u62fd\u7f16\u8f91\u754c\u9762");
    }


    private void onItemClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        // getChildAdapterPosition returns -1 for a view that isn't bound, so both bounds are
        // checked before indexing.
        if (position >= documentAdapter.getItemCount() || position < 0) return;
        Document document = documentAdapter.getDocuments().get(position);

        if (document != null) {
            getHostCallback().openDocument(document);
        }
    }

    /**
     * Returns the adapter's live list in its current drag order, not a copy.
     */
    public List<Document> getSelectedDocuments() {
        return documentAdapter.getDocuments();
    }



    @Override
    public void onDestroyView() {

        // Releases the drag manager first, then detaches the adapter and animator from the view,
        // then releases the wrapper; clearing the fields drops references to the old view.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        documentAdapter = null;
        layoutManager = null;
        super.onDestroyView();
    }
}
