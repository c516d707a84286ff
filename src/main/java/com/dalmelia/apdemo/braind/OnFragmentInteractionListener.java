/*
 * Callback a hosting activity implements so fragments can hand it a Uri.
 */
package com.dalmelia.apdemo.braind;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Uri uri);
}
