package com.torlelia.barcode;

final class ViewfinderResultListener implements com.google.a.s {
    private final ViewfinderView viewfinder;

    ViewfinderResultListener(ViewfinderView vf) {
        viewfinder = vf;
    }

    @Override
    public final void a(com.google.a.r result) {
        // Every result received is passed straight to the viewfinder.
        viewfinder.addPossibleResult(result);
    }
}
