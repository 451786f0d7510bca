/*
 * Generic tutorial page that inflates whichever layout was set through setLayoutId. setLayoutId
 * has to be called before the view is created, because the field is not kept in the saved state
 * and starts at zero.
 */
package com.torlelia.barcode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialPageFragment extends Fragment {
    private int layoutId;

    public final void setLayoutId(int i) {
        layoutId = i;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(layoutId, viewgroup, false);
    }
}
