/*
 * Passes each candidate point that the ZXing decoder reports straight to the viewfinder view,
 * which collects it through addPossibleResult.
 */
package com.torlelia.barcode;

final class ViewfinderResultListener implements com.google.zxing.ResultPointCallback {
    private final ViewfinderView viewfinder;

    ViewfinderResultListener(ViewfinderView vf) {
        viewfinder = vf;
    }

    @Override
    public final void foundPossibleResultPoint(com.google.zxing.ResultPoint result) {
        viewfinder.addPossibleResult(result);
    }
}
