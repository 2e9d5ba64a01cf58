/*
 * A text view that acts as a drop-down: tapping it opens a list dialog built from its adapter, and
 * the chosen row's text is shown in the view. setList wraps the given list in an adapter whose
 * rows use the menu text color, and setDefaults wires the click handler. Each pick stores its
 * index and reports it to the item-selected listener. getSelectedItem reads that stored index,
 * which is -1 until a pick is made and again after each new list.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.PopupMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ContainerSpinner extends AppCompatTextView {

    private ArrayAdapter mAdapter;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    /**
     * -1 means nothing is chosen, and getSelectedItem returns null in that case.
     */
    private int selectedIndex = -1;

    public ContainerSpinner(Context context) {
        super(context);
        setDefaults(null);
    }

    public ContainerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaults(attrs);
    }

    public ContainerSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaults(attrs);
    }

    private void setAdapter(ArrayAdapter adapter) {
        // Replacing the list clears the displayed text and the choice.
        setText(null);
        selectedIndex = -1;
        mAdapter = adapter;
    }

    public Object getItem(int position) {
        // Delegates to the adapter, so setList must have run first.
        return mAdapter.getItem(position);
    }

    public void setList(List list) {
        // The color is read once here, and the rows keep it until the next setList.
        int rowItemColor = SeiMaisApplication.getInstance().getColorUtil().getMenuTextColor();

        setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);

                textView.setTextColor(rowItemColor);

                return view;
            }
        });
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    protected void setDefaults(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        // The view is kept out of focus handling, so only clicks act on it.
        setFocusable(false);

        // The dialog receives the hint text and the adapter current at click time. The
        // subscription is made on the io scheduler and the chosen index is delivered on the main
        // thread, where the text can be updated.
        setOnClickListener(v -> PopupMessage.showSpinnerDialog(getContext(), getHint().toString(), mAdapter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> {
                    setText(mAdapter.getItem(index).toString());
                    selectedIndex = index;
                    // Parent and view are passed as null, so a listener can rely only on the
                    // position and the id.
                    mOnItemSelectedListener.onItemSelected(null, null, index, mAdapter.getItemId(index));
                })
        );

        setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_regular));
    }

    public Object getSelectedItem() {
        return selectedIndex == -1 ? null : mAdapter.getItem(selectedIndex);
    }

}
