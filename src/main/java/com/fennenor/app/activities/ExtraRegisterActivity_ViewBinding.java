/*
 * Binds ExtraRegisterActivity's views for ButterKnife. The constructor looks up each required view
 * by id under a root view, casts it and stores it in the activity's fields, and gives the register
 * button a debounced click listener that calls onRegisterClick. unbind clears the fields and that
 * listener and may run only once.
 */
package com.fennenor.app.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerSpinner;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.widgets.SwitchButton;

public class ExtraRegisterActivity_ViewBinding implements Unbinder
{
    /**
     * Holds the bound activity. It is set to null in unbind, which marks the binding as cleared.
     */
    private ExtraRegisterActivity target;

    /**
     * Keeps the register button so unbind can detach its click listener.
     */
    private View view7f0a006f;

    public ExtraRegisterActivity_ViewBinding(ExtraRegisterActivity target)
    {
        // With no root given, lookups start from the window's decor view, which covers the whole
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    public ExtraRegisterActivity_ViewBinding(final ExtraRegisterActivity target, View source)
    {
        this.target = target;

        View view;
        // A required lookup fails when the id is missing or the view has another type. The
        // description string names the field in that error.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.mDepartmentSpinner = Utils.findRequiredViewAsType(source, R.id.departmentSpinner, "field 'mDepartmentSpinner'", ContainerSpinner.class);
        target.mTeamSpinner = Utils.findRequiredViewAsType(source, R.id.teamSpinner, "field 'mTeamSpinner'", ContainerSpinner.class);
        target.mGroupSpinner = Utils.findRequiredViewAsType(source, R.id.groupSpinner, "field 'mGroupSpinner'", ContainerSpinner.class);
        // The button is looked up once and used both for the field and as the click target, so its
        // message names both.
        view = Utils.findRequiredView(source, R.id.btn_register, "field 'mRegisterButton' and method 'onRegisterClick'");
        target.mRegisterButton = Utils.castView(view, R.id.btn_register, "field 'mRegisterButton'", ContainerButton.class);
        view7f0a006f = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap does not submit
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onRegisterClick();
            }
        });
        target.mAcceptTermsLayout = Utils.findRequiredViewAsType(source, R.id.acceptTermsLayout, "field 'mAcceptTermsLayout'", LinearLayout.class);
        target.mAcceptTermsLabelTextView = Utils.findRequiredViewAsType(source, R.id.acceptTermsLabel, "field 'mAcceptTermsLabelTextView'", ContainerTextView.class);
        target.mAcceptTermsSwitch = Utils.findRequiredViewAsType(source, R.id.acceptTermsSwitch, "field 'mAcceptTermsSwitch'", SwitchButton.class);
    }

    @Override
    public void unbind()
    {
        ExtraRegisterActivity target = this.target;
        // A second call throws, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.mDepartmentSpinner = null;
        target.mTeamSpinner = null;
        target.mGroupSpinner = null;
        target.mRegisterButton = null;
        target.mAcceptTermsLayout = null;
        target.mAcceptTermsLabelTextView = null;
        target.mAcceptTermsSwitch = null;

        // Removing the listener stops the button from keeping a reference to the activity after
        // unbind.
        view7f0a006f.setOnClickListener(null);
        view7f0a006f = null;
    }
}
